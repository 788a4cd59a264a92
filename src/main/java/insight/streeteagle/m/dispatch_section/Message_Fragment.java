/*
 * Collects a dispatch message (sender, body and a reply type) for the globally selected item and
 * submits it to a web service without blocking the screen. The send button checks that the fields
 * are filled and then calls sendInfo on Global.mFrag. sendInfo shows a shared progress dialog and
 * runs wsThread on a background thread, which calls sendMessage. sendMessage stores the reply in
 * returnStr and posts either returnRes or errorMsg back to the UI thread, and both of those close
 * the dialog. The two checkboxes are kept mutually exclusive, so one reply type is picked at a
 * time.
 */
package insight.streeteagle.m.dispatch_section;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import insight.streeteagle.m.R;
import insight.streeteagle.m.global.Global;
import insight.streeteagle.m.objects.GarminMsg;
import insight.streeteagle.m.webservice.WebService;

public class Message_Fragment extends Fragment {

    private FloatingActionButton fab_send_msg;
    AppCompatActivity me;
    EditText fromText,bodyText;
    CheckBox okCheck,yesNoCheck;


    /**
     * Static, so one dialog is shared by every instance of this fragment, and either result
     * runnable can close the one that sendInfo opened.
     */
    private static ProgressDialog progress;

    /**
     * Written by the worker thread in sendMessage and then read by returnRes on the UI thread,
     * which runs only after the value is set.
     */
    private String returnStr;

    Thread thread;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.send_msg, container, false);

        fab_send_msg = v.findViewById(R.id.fab_send_msg);
        fab_send_msg.setOnClickListener(onSendMsgClickLinsetener);

        me = (AppCompatActivity) getActivity();


        fromText = v.findViewById(R.id.Dispatch_Msg_From);
        bodyText = v.findViewById(R.id.Dispatch_Msg_Body);
        okCheck = v.findViewById(R.id.Dispatch_Msg_Ok);
        yesNoCheck = v.findViewById(R.id.Dispatch_Msg_YesNo);


        // The 'ok' reply type starts selected, so a message sent without touching the boxes uses
        // it.
        okCheck.setChecked(true);
        yesNoCheck.setChecked(false);


        // Toggling either box sets the other to the opposite state. Unchecking OK checks Yes/No,
        // whose listener then sets OK to false, which it already is, so the chain stops after one
        // step.
        okCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(isChecked)
                {
                    yesNoCheck.setChecked(false);

                } else {
                    yesNoCheck.setChecked(true);
                }
            }
        });

        yesNoCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(isChecked)
                {
                    okCheck.setChecked(false);

                } else {
                    okCheck.setChecked(true);
                }
            }
        });



        // Runs off the UI thread when sendInfo starts it, and does nothing when no item is
        // selected.
        wsThread = new Runnable(){
            @Override
            public void run()
            {
                if(Global.GLOBAL_SELECTED_ITEM != null)
                    sendMessage();
            }
        };

        return v;
    }
    View.OnClickListener onSendMsgClickLinsetener=new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only empty fields are rejected, so text made only of spaces passes. With no selected
            // item, a valid click does nothing.
            if(fromText.getText().toString().length()>0 && bodyText.getText().toString().length()>0)
            {

                if(Global.GLOBAL_SELECTED_ITEM != null)
                    sendMsg();
            }
            else
            {
                AlertDialog.Builder alertbox = new AlertDialog.Builder(me);
                alertbox.setTitle("Error");

                alertbox.setMessage("'From' and 'Message Body' cannot be blank");


                alertbox.setPositiveButton("OK",null);
                alertbox.show();
            }

        }
    };


    private void sendMsg(){
        // The call goes to the fragment held in Global.mFrag, not directly to this instance.
        Global.mFrag.sendInfo();

    }

    /**
     * Posted to the UI thread after a successful web service call. It clears the inputs before
     * showing the server's reply.
     */
    private Runnable returnRes = new Runnable() {

        @Override
        public void run() {

            // Dismiss the Progress Dialog
            if(progress != null && progress.isShowing()){
                progress.dismiss();
            }

            //Reset the input fields
            fromText.setText("");
            bodyText.setText("");

            AlertDialog.Builder alertbox = new AlertDialog.Builder(me);
            alertbox.setTitle("Status");
            //Extract the Result and Message
            String[] parts = returnStr.toString().split("[\\|]");
            if(returnStr.toString().startsWith("SUCCESS")){
                // Only the text between the first and second '|' is shown, e.g. "SUCCESS|Message
                // queued" shows "Message queued". A reply without a '|' is shown whole.
                returnStr = parts.length > 1 ? parts[1] : returnStr;
            }
            else{
                // Failure replies are cut the same way, so "ERROR|Bad id" shows "Bad id".
                returnStr = parts.length > 1 ? parts[1] : returnStr;
            }


            alertbox.setMessage(returnStr);


            alertbox.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Confirming the status closes the hosting activity, whatever the reply said.
                    me.finish();



                }
            });


            alertbox.show();
        }
    };

    /**
     * Posted when any exception escapes sendMessage, including a failed ID parse or a failed web
     * call. Unlike returnRes, it leaves the inputs as typed.
     */
    private Runnable errorMsg = new Runnable() {

        @Override
        public void run() {

            // Dismiss the Progress Dialog
            if(progress != null && progress.isShowing()){
                progress.dismiss();
            }

            AlertDialog.Builder alertbox = new AlertDialog.Builder(me);
            alertbox.setTitle("Error");

            alertbox.setMessage("Unable to send job. Please contact StreetEagle Support");


            alertbox.setPositiveButton("OK",null);

            alertbox.show();
        }
    };



    private Runnable wsThread;


    public void sendInfo() {
        if(Global.isOnline()){
            try{
                // An indeterminate spinner that stays up until returnRes or errorMsg dismisses it.
                progress = ProgressDialog.show(me, "Please wait...","Sending message ...", true);

                // The network call runs on its own named thread so the UI thread is not blocked.
                thread = new Thread(null,wsThread,"MagentoBackground");
                thread.start();

            }catch(Exception e){
                e.printStackTrace();
            }
        }else{
            AlertDialog.Builder alertbox = new AlertDialog.Builder(me);
            alertbox.setMessage("Sorry! No Internet Connection");
            alertbox.setPositiveButton("OK",null);
            alertbox.show();
        }

    }



    private void sendMessage(){
        try{

            // "rs" is used only if neither box is checked. Otherwise the checked box gives "ok" or
            // "Yes/No".
            String type = "rs";
            if(okCheck.isChecked())
                type = "ok";
            else if(yesNoCheck.isChecked())
                type = "Yes/No";

            // Long.parseLong throws on a non-numeric ID, and the catch below turns that into the
            // error dialog.
            Global.garmMessage = new GarminMsg(Long.parseLong(Global.GLOBAL_SELECTED_ITEM.getID()), Global.GLOBAL_SELECTED_ITEM.getName(), fromText.getText().toString(), bodyText.getText().toString(), type);

            WebService.setObjectTypeParams(Global.GLOBAL_SELECTED_ITEM.getCurrentIcon());
            WebService.setObjectIdentifierParams(Global.GLOBAL_SELECTED_ITEM.getID());
            WebService.setSubmitJobMsgType(false);
            Global.writeAnalyticEvent("Dispatch", "Message Sent", "event", "", Global.userInfo.getUsername());

            // This blocking call runs on the worker thread. The submitDispatchResult property is
            // kept as text for returnRes to parse.
            returnStr = WebService.InvokeMethod("submitDispatch").getProperty("submitDispatchResult").toString();

            // Dialogs and views may only be touched on the UI thread, so the result is handed back
            // there.
            me.runOnUiThread(returnRes);


        }catch(Exception e){
            e.printStackTrace();
            me.runOnUiThread(errorMsg);
        }
    }


}
