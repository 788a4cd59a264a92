/*
 * Shows the dispatch menu as a two-row list, Jobs and Messages, and restyles the host activity's
 * toolbar for it. onCreateView casts the host to DrawerActivity, shows its shared title view with
 * the text "Dispatch" and hides its two spinners, progress view and show-all-map control. Rows
 * come from three parallel arrays read by the same index. Tapping row 0 sets an explode-and-fade
 * exit transition, centred on the tapped row, and starts JobActivity. Tapping any other row starts
 * MessageActivity.
 */
package insight.streeteagle.m.dispatch_section;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.transition.Explode;
import android.transition.Transition;
import android.transition.TransitionValues;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import insight.streeteagle.m.R;
import insight.streeteagle.m.activitys.DrawerActivity;
import insight.streeteagle.m.activitys.JobActivity;
import insight.streeteagle.m.activitys.MessageActivity;
import insight.streeteagle.m.global.Global;

public class Dispatch_Fragment extends Fragment {
    private AppCompatActivity me;
    private RecyclerView recyclerViewDispatch;
    private LinearLayoutManager linearLayoutManager;
    /**
     * title, subTitle and svgIcon are parallel: ListAdapter reads all three at the same index and
     * takes its row count from title, so the other two need at least as many entries.
     */
    private String[] title = {"Jobs", "Messages"};
    private String[] subTitle = {"Dispatch a worker or vehicle to a specific location", "Delivery information to a worker or vehicle"};

    private int[] svgIcon = {R.drawable.icon_calender_check, R.drawable.icon_mail};
    private TextView dispatchTitle;


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dispatch, container, false);

        me = (AppCompatActivity) getActivity();
        // Both casts to DrawerActivity throw ClassCastException if the fragment is hosted by any
        // other activity.
        dispatchTitle = ((DrawerActivity)me).history_title;
        dispatchTitle.setVisibility(View.VISIBLE);
        dispatchTitle.setText("Dispatch");
        ((DrawerActivity)me).navAvailableObjSpinner.setVisibility(View.GONE);
        ((DrawerActivity)me).navSpinner.setVisibility(View.GONE);
        ((DrawerActivity)me).navProgress.setVisibility(View.GONE);
        ((DrawerActivity)me).showAllMap.setVisibility(View.GONE);
        recyclerViewDispatch = rootView.findViewById(R.id.dispatch_recycler_view);
        linearLayoutManager = new LinearLayoutManager(me);
        recyclerViewDispatch.setLayoutManager(linearLayoutManager);

        ListAdapter listAdapter =
                new ListAdapter(me, title, subTitle,svgIcon);

        recyclerViewDispatch.setAdapter(listAdapter);

        return rootView;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }



    /**
     * Builds the exit transition used when the Jobs row is tapped, with its epicenter at the
     * bottom edge of the tapped view.
     */
    private Transition getListFragmentExitTransition(View view) {
        final Rect epicCenterRect = new Rect();
        view.getGlobalVisibleRect(epicCenterRect);
        // Collapses the rect to a zero-height line on the view's bottom edge; a visible rect from
        // top 200 to bottom 320 becomes top 320, bottom 320.
        epicCenterRect.top = epicCenterRect.bottom;
        ExplodeFadeOut explode = new ExplodeFadeOut();
        // With no propagation, Explode adds no per-view start delay based on distance from the
        // epicenter, so all views start together.
        explode.setPropagation(null);
        explode.setEpicenterCallback(new Transition.EpicenterCallback() {
            @Override
            public Rect onGetEpicenter(Transition transition) {
                return epicCenterRect;
            }
        });
        return explode;
    }


    @Override
    public void onStop() {
        super.onStop();
    }


    class ListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;
        private String[] title;
        private String[] subTitle;
        private int[] icon;

        ListAdapter(Context context, String[] title, String[] subTitle, int[] icon) {
            this.context = context;
            this.title = title;
            this.subTitle = subTitle;
            this.icon = icon;
        }



        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View view = layoutInflater.inflate(R.layout.dispatch_list_view, viewGroup, false);
            return new ContainerViewHolder(view);
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            ContainerViewHolder holder = (ContainerViewHolder) viewHolder;
            // Each row takes its title, subtitle and icon from the same index of the three arrays.
            String title = this.title[position];
            String subTitle = this.subTitle[position];
            int icon = this.icon[position];

            // If a holder view is missing from the layout, the exception is printed and the row
            // stays partly bound with no click listener.
            try {
                holder.title.setText(title);
                holder.subTitle.setText(subTitle);
                holder.dispatchItemIcon.setImageResource(icon);

                holder.row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {



                        // Position 0 is the Jobs row; every other position opens messages.
                        if (position == 0) {

                            // The transition is set on this fragment before the activity starts,
                            // so it applies when the Jobs screen opens.
                            setExitTransition(getListFragmentExitTransition(v));
                            Intent intent = new Intent(me, JobActivity.class);
                            Bundle bundle = new Bundle();
                            // The shared Global flag and the IS_DISPATCH_TO extra both carry false
                            // for this launch.
                            Global.isDispatchTO = false;
                            bundle.putBoolean("IS_DISPATCH_TO", Global.isDispatchTO);
                            intent.putExtras(bundle);
                            // Scene-transition options are used from API 21 onward; earlier
                            // versions start the activity without them.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                ActivityCompat.startActivity(me, intent, ActivityOptionsCompat.makeSceneTransitionAnimation(me)
                                        .toBundle());
                            } else {
                                startActivity(intent);
                            }
                        } else {
                            Intent intent = new Intent(me, MessageActivity.class);
                            // This branch checks API 23, not 21, so on API 21 and 22 Messages
                            // opens without a scene transition.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                ActivityCompat.startActivity(me, intent, ActivityOptionsCompat.makeSceneTransitionAnimation(me)
                                        .toBundle());
                            } else {
                                startActivity(intent);
                            }
                        }


                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public int getItemCount() {
            // The row count comes only from the title array.
            return this.title.length;
        }

        private class ContainerViewHolder extends RecyclerView.ViewHolder {

            TextView title, subTitle;
            ImageView dispatchItemIcon, imageNext;
            RelativeLayout row;

            ContainerViewHolder(View itemView) {
                super(itemView);

                title = itemView.findViewById(R.id.dispatch_item_title);
                row = itemView.findViewById(R.id.LL_status_row);
                subTitle = itemView.findViewById(R.id.dispatch_item_subtitle);
                dispatchItemIcon = itemView.findViewById(R.id.dispatch_item_img);
                imageNext = itemView.findViewById(R.id.img_next);

            }
        }
    }


    /**
     * Explode with a matching fade: views fade in from alpha 0 to 1 as they appear and out from 1
     * to 0 as they disappear, while they move.
     */
    public static class ExplodeFadeOut extends Explode {
        @Override
        public Animator onAppear(ViewGroup sceneRoot, View view, TransitionValues startValues, TransitionValues endValues) {
            Animator explodeAnimation = super.onAppear(sceneRoot, view, startValues, endValues);
            Animator fadeAnimation = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f);
            return animatorSet(explodeAnimation, fadeAnimation);
        }

        @Override
        public Animator onDisappear(ViewGroup sceneRoot, View view, TransitionValues startValues, TransitionValues endValues) {
            Animator explodeAnimation = super.onDisappear(sceneRoot, view, startValues, endValues);
            Animator fadeAnimation = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f);
            return animatorSet(explodeAnimation, fadeAnimation);
        }

        /**
         * play(...).with(...) starts both animators at the same moment, so the movement and the
         * fade run in parallel.
         */
        Animator animatorSet(Animator anim1, Animator anim2) {
            AnimatorSet set = new AnimatorSet();
            set.play(anim1).with(anim2);
            return set;
        }
    }
}
