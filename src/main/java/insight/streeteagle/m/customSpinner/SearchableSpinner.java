package insight.streeteagle.m.customSpinner;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import insight.streeteagle.m.customSpinner.adapter.SearchSpinnerAdapter;
import insight.streeteagle.m.customSpinner.interfaces.IStatusListener;
import insight.streeteagle.m.customSpinner.tools.EditCursorColor;

/**
 * Object picker: shows the selected row of a SearchSpinnerAdapter (the adapter's no-selection view
 * for row 0, its selected view otherwise) and, when tapped, a dialog with a search field and the
 * adapter's rows, filtered as the user types.
 * Positions are rows of the unfiltered adapter: row 0 is the adapter's no-selection row ("All"),
 * row p the adapter's object p-1. A pick from a filtered list is mapped back to that row.
 * Like a Spinner, a selection (picked, or set by setSelectedItem) reaches the listener from the
 * message queue, so a listener set right after setSelectedItem still gets it; setAdapter selects
 * row 0 without telling the listener.
 */
public class SearchableSpinner extends LinearLayout {

    private SearchSpinnerAdapter mAdapter;
    private AdapterView.OnItemSelectedListener mOnItemSelectedListener;
    private IStatusListener mStatusListener;
    private int mSelectedPosition;
    private Object mSelectedItem;

    private final FrameLayout mFace;
    private final ImageView mArrow;
    private Dialog mDialog;
    private EditText mSearchEdit;
    private ListView mListView;
    private boolean mPicked;
    private int mPickedPosition;
    private Object mPickedItem;

    private final Runnable mNotifySelection = new Runnable() {
        @Override
        public void run() {
            if (mOnItemSelectedListener != null && mAdapter != null) {
                mOnItemSelectedListener.onItemSelected(null, mFace.getChildAt(0), mSelectedPosition, mAdapter.getItemId(mSelectedPosition));
            }
        }
    };

    public SearchableSpinner(Context context) {
        this(context, null);
    }

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mFace = new FrameLayout(context);
        addView(mFace, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // A white arrow for the toolbar; colorFilter() darkens it for a light background.
        mArrow = new ImageView(context);
        mArrow.setImageResource(android.R.drawable.arrow_down_float);
        mArrow.setColorFilter(Color.WHITE);
        addView(mArrow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch();
            }
        });
    }

    public void setAdapter(SearchSpinnerAdapter adapter) {
        mAdapter = adapter;
        mSelectedPosition = 0;
        mSelectedItem = null;
        showFace();
        // An open list switches to the new rows, keeping what was typed.
        if (mDialog != null && mDialog.isShowing()) {
            mListView.setAdapter(adapter);
            if (mSearchEdit.length() > 0) {
                adapter.getFilter().filter(mSearchEdit.getText());
            }
        }
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    public void setStatusListener(IStatusListener statusListener) {
        mStatusListener = statusListener;
    }

    public void setSelectedItem(int position) {
        select(position);
    }

    /**
     * Selects the row holding this object (row 0 if the adapter has no such object).
     */
    public void setSelectedItem(Object item) {
        select(positionOf(item));
    }

    /**
     * The object of the selected row; null for row 0.
     */
    public Object getSelectedItem() {
        return mSelectedItem;
    }

    /**
     * Closes the search list if it is open.
     */
    public void hideEdit() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * For a spinner on a light background: the arrow is drawn black.
     */
    public void colorFilter() {
        mArrow.setColorFilter(Color.BLACK);
    }

    private void select(int position) {
        mSelectedPosition = position;
        mSelectedItem = mAdapter.getItem(position);
        showFace();
        removeCallbacks(mNotifySelection);
        post(mNotifySelection);
    }

    private int positionOf(Object item) {
        for (int i = 1; i < mAdapter.getCount(); i++) {
            if (mAdapter.getItem(i) == item) {
                return i;
            }
        }
        return 0;
    }

    private void showFace() {
        mFace.removeAllViews();
        if (mAdapter == null) {
            return;
        }
        View face = mSelectedPosition == 0 ? mAdapter.getNoSelectionView() : mAdapter.getSelectedView(mSelectedPosition);
        mFace.addView(face, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void openSearch() {
        if (mAdapter == null || (mDialog != null && mDialog.isShowing())) {
            return;
        }
        if (mDialog == null) {
            buildDialog();
        }
        mListView.setAdapter(mAdapter);
        mDialog.show();
        if (mStatusListener != null) {
            mStatusListener.spinnerIsOpening();
        }
    }

    private void buildDialog() {
        Context context = getContext();
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(VERTICAL);
        mSearchEdit = new EditText(context);
        mSearchEdit.setHint("Search");
        mSearchEdit.setSingleLine(true);
        EditCursorColor.setCursorColor(mSearchEdit, Color.BLACK);
        content.addView(mSearchEdit, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mListView = new ListView(context);
        content.addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mPicked = true;
                mPickedPosition = position;
                mPickedItem = mAdapter.getItem(position);
                mDialog.dismiss();
            }
        });

        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(content);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                final boolean picked = mPicked;
                final Object item = mPickedItem;
                mPicked = false;
                if (mSearchEdit.length() > 0) {
                    // The adapter shows all rows again; a pick from the filtered rows is then
                    // found again among them.
                    mSearchEdit.setText("");
                    mAdapter.getFilter().filter(null, new Filter.FilterListener() {
                        @Override
                        public void onFilterComplete(int count) {
                            if (picked) {
                                select(positionOf(item));
                            }
                        }
                    });
                } else if (picked) {
                    select(mPickedPosition);
                }
                if (mStatusListener != null) {
                    mStatusListener.spinnerIsClosing();
                }
            }
        });
    }
}
