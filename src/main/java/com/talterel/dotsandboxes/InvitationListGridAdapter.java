/*
 * Adapter that serves invitation cards from a Play Games InvitationBuffer, reusing recycled card
 * views and filling each with the inviter's icon, name and the age of the invitation. Count and
 * items are read directly from the buffer on each call, so it must stay usable for as long as the
 * adapter is attached to a view.
 */
package com.talterel.dotsandboxes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.InvitationBuffer;
import com.google.android.gms.games.multiplayer.Participant;

public class InvitationListGridAdapter extends BaseAdapter implements View.OnClickListener {
    private Context mContext;
    public interface InvitationBoxListener{
        void onAccept(View view);
        void onDecline(View view);
    }
    InvitationBoxListener listener=null;
    /**
     * Held by reference; getCount and getItem read it live on every call.
     */
    InvitationBuffer invitationList;
    public InvitationListGridAdapter(Context context,InvitationBuffer invitationList){
         mContext=context;
        this.invitationList=invitationList;
    }
    public void setListener(InvitationBoxListener l){
        listener=l;
    }

    @Override
    public int getCount() {
        return invitationList.getCount();
    }

    @Override
    public Object getItem(int position) {
        return invitationList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View invitor;
        // A new card is inflated only when no recycled view is offered.
        if (convertView == null) {  // not recycled, inflate a new one

          invitor=LayoutInflater.from(mContext).inflate(R.layout.frag_invitor,null);


        } else {
            invitor = convertView;
        }
        // Listeners are reattached on every bind, so a recycled view needs no extra setup.
        invitor.findViewById(R.id.invtr_btn_accept).setOnClickListener(this);
        invitor.findViewById(R.id.invtr_btn_decline).setOnClickListener(this);
        SetData(invitor,invitationList.get(position));
        return invitor;
    }

    @Override
    public void onClick(View v) {
    }
    /**
     * A null invitation leaves the view untouched, so a recycled card keeps whatever it showed
     * before.
     */
    private void SetData(View view,Invitation invitation){
        if(invitation!=null){
            Participant participant=invitation.getInviter();
            ImageView img=(ImageView)view.findViewById(R.id.invtr_img_display);
            TextView text=(TextView)view.findViewById(R.id.invtr_txt_name);
            TextView time=(TextView)view.findViewById(R.id.invtr_txt_time);

            ImageManager imgManger=ImageManager.create(mContext);
            imgManger.loadImage(img, participant.getIconImageUri());
            text.setText(participant.getDisplayName());

            long serverCreationTime=invitation.getCreationTimestamp();
            long currentTime=System.currentTimeMillis();
            // Age in whole seconds; for example, 150 seconds gives min = 2, shown as minutes ago.
            long sec=Math.abs(currentTime-serverCreationTime)/1000;
            String str;
            if(sec<60){
                str="SET Just Now";
            }
            else{
                long min=sec/60;
                if(min<60){
                    str="SET "+String.valueOf(min)+" minutes ago";
                }
                else
                {
                    str="SET "+String.valueOf(min/60)+" hrs and  "+String.valueOf((min%60))+ " minutes ago ";
                }

            }
            time.setText(str);


        }
    }

}
