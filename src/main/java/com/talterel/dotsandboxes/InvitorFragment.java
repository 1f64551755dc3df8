/*
 * Displays one incoming invitation as a card with the inviter's icon and name and accept and
 * decline buttons, which pass the stored invitation to a Listener. SetInvitation must be called
 * before the view is created for the card to be filled. SetListener must be called before a button
 * can be tapped.
 */
package com.talterel.dotsandboxes;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Participant;

public class InvitorFragment extends Fragment implements View.OnClickListener {
    Invitation invitation=null;
    public interface Listener{
        void onInvitationAccept(Invitation invitation);
        void onInvitationDeclined(Invitation invitation);
    }
   Listener listener=null;
    public InvitorFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_invitor, container, false);
         v.findViewById(R.id.invtr_btn_accept).setOnClickListener(this);
        v.findViewById(R.id.invtr_btn_decline).setOnClickListener(this);
         SetData(v);
        return v;
    }
    private void SetData(View view)
    {
        // With no invitation, the inflated layout keeps its defaults.
        if(invitation!=null){
            Participant participant=invitation.getInviter();
            ImageView img=(ImageView)view.findViewById(R.id.invtr_img_display);
            TextView text=(TextView)view.findViewById(R.id.invtr_txt_name);
            TextView time=(TextView)view.findViewById(R.id.invtr_txt_time);
            ImageManager imgManger=ImageManager.create(getActivity());
            imgManger.loadImage(img,participant.getIconImageUri());
            text.setText(participant.getDisplayName());
            long serverCreationTime=invitation.getCreationTimestamp();
            long currentTime=System.currentTimeMillis();
            // Absolute difference in whole seconds between device time and invitation creation
            // time.
            long sec=Math.abs(currentTime-serverCreationTime)/1000;
            if(sec<60){

            }
            else{
                long min=sec/60;
                if(min<60){

                }
                else
                {

                }

            }
            // Shows both timestamps as raw milliseconds.
            String str="my time = "+String.valueOf(currentTime)+ " invit time = "+String.valueOf(serverCreationTime);
            time.setText(str);


        }
    }
    public void SetInvitation(Invitation invitation)
    {
        this.invitation=invitation;
    }
    public void SetListener(Listener l)
    {
       listener=l;
    }
    @Override
    public void onClick(View view) {
        // Only the two button ids respond; other views are ignored.
        if(view.getId()==R.id.invtr_btn_accept)
        {
            listener.onInvitationAccept(invitation);
        }
        else if(view.getId()==R.id.invtr_btn_decline){
            listener.onInvitationDeclined(invitation);
        }
    }
    /**
     * Shows a long toast centred on screen and shifted 10 px down; it needs an attached activity.
     */
    public void ShowToastMessage(CharSequence text){

         Toast toast = Toast.makeText(getActivity().getApplicationContext(), text, Toast.LENGTH_LONG);
                 toast.setGravity(Gravity.CENTER, 0, 10);
                  toast.show();
    }
}
