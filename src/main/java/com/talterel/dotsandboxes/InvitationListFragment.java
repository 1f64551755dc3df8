/*
 * Builds a scrolling list of pending game invitations as rows of inviter cards, each with accept
 * and decline buttons that pass the chosen invitation to a registered listener. The caller sets
 * the list and listener before the view is created. onCreateView then picks one or two columns
 * from the screen width and fills the container. AddInvitation and Refresh rebuild the whole list
 * from the shared invitationList when an activity is attached, and otherwise set a flag so that
 * onStart rebuilds it later. Each button carries a tag made of a prefix plus the list index, which
 * onClick parses back to find the invitation.
 */
package com.talterel.dotsandboxes;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talterel.dotsandboxes.util.Common;
import com.talterel.dotsandboxes.util.Constants;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;

public class InvitationListFragment extends Fragment implements View.OnClickListener {
    /**
     * Receives accept and decline events; onClick calls it without a null check, so it must be set
     * before any card button can be pressed.
     */
    InvitationBoxListener listener=null;
    public interface InvitationBoxListener{
        void onAcceptInvitation(Invitation invitation);
        void onDeclineInvitation(Invitation invitation);
    }
    /**
     * Held by reference from the caller; card indices point into it, so any change must be
     * followed by a rebuild for taps to resolve to the right invitation.
     */
    ArrayList<Invitation> invitationList;

    int[] screenSize;
    int minBoxWidth=380;
    /**
     * Card width in pixels in two-column mode, and the base for the avatar size (40% of it).
     */
    int boxWidth =150;
    /**
     * Starts at 2; CalculateBoxWidth drops it to 1 on narrow screens, and nothing here sets it
     * back to 2.
     */
    int noOfColumns=2;
    /**
     * Set when a rebuild is requested while no activity is attached; onStart clears it and
     * rebuilds.
     */
    boolean hastoRefresh=false;
    public InvitationListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.frag_invitation_list, container, false);
        Log.e(Constants.APP_NAME,"create view");
       // Column count and card width must be settled before cards are built, since rows are
       // grouped by noOfColumns and cards sized from boxWidth.
       CalculateBoxWidth();
       LoadInvitations(v);
        return v;
    }



    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

    }

    @Override
    public void onStart() {

        super.onStart();
        // Performs a rebuild that was deferred because the fragment was detached.
        if(hastoRefresh)
        {
            hastoRefresh=false;
            Refresh();
        }
    }

    public void SetListener(InvitationBoxListener l){
        listener=l;
    }
    public void setInvitationList(ArrayList<Invitation> invitationList){
        this.invitationList=invitationList;
    }

    /**
     * For example, a screen width of 1080 gives two columns with boxWidth = 1080/2 - 10 = 530; a
     * width of 480 gives one column and leaves boxWidth at 150.
     */
    private void CalculateBoxWidth(){

              if(Common.GetScreenWidth(getActivity()) > 600)
              {
                  boxWidth=(Common.GetScreenWidth(getActivity())/noOfColumns)-10;
              }
              else{
                  noOfColumns=1;
              }
    }

    /**
     * Appends rows to inv_list without clearing it, so callers remove old rows first. The count
     * label is looked up in the activity, not in v. The empty-list text shows when the list is
     * null or has no items.
     */
    private void LoadInvitations(View v)
    {
        LinearLayout l=(LinearLayout)v.findViewById(R.id.inv_list);
        View listEmpty=v.findViewById(R.id.inv_list_txt_empty);

        TextView total_Inv=(TextView) getActivity().findViewById(R.id.ivtn_total_inv);
        if(l!=null) {
            LinearLayout layout=null;

            if (invitationList != null) {
                if(total_Inv!=null){
                    total_Inv.setText(String.valueOf(invitationList.size()));
                }
                for(int i=0;i<invitationList.size(); i++) {
                       // Starts a new horizontal row every noOfColumns items: with 2 columns and 5
                       // invitations, the rows hold items 0–1, 2–3 and 4.
                       if(i%noOfColumns==0){
                           Log.e(Constants.APP_NAME,"inside "+i);
                        layout = new LinearLayout(getActivity());
                        layout.setOrientation(LinearLayout.HORIZONTAL);
                        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        l.addView(layout);
                       }
                        // The index goes along so the card's buttons can be tagged with it.
                        LoadInvitation(layout, invitationList.get(i),i);
                    }
                if(invitationList.size()>0){
                    listEmpty.setVisibility(View.GONE);
                }
                else{
                    listEmpty.setVisibility(View.VISIBLE);
                }
            }
            else{
                if(total_Inv!=null){
                    total_Inv.setText("0");
                }
                listEmpty.setVisibility(View.VISIBLE);
            }
        }
        v.requestLayout();
    }
    private void LoadInvitation(ViewGroup viewGroup,Invitation invitation,int position){
        Log.e(Constants.APP_NAME,"LoadInvitation");
        // Avatar side is 40% of boxWidth, e.g. 530 gives 212 px; in single-column mode it is
        // replaced by 30% of screen width, e.g. 480 gives 144 px.
        int height=(boxWidth*40)/100;
        View invitor=LayoutInflater.from(getActivity()).inflate(R.layout.frag_invitor,null);
        View accept=invitor.findViewById(R.id.invtr_btn_accept);
        View decline=invitor.findViewById(R.id.invtr_btn_decline);

        LinearLayout l=(LinearLayout)invitor.findViewById(R.id.screen_invitor);
        LinearLayout.LayoutParams lp;
        if(noOfColumns==1) {
            height=(Common.GetScreenWidth(getActivity())*30)/100;
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(10, 10, 10, 10);
        }
        else{
            lp = new LinearLayout.LayoutParams(boxWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(1, 1, 1, 1);
        }
        l.setLayoutParams(lp);
        accept.setOnClickListener(this);
        decline.setOnClickListener(this);
        // Both buttons get the same tag, e.g. index 3 becomes the prefix followed by "3"; onClick
        // tells them apart by view id.
        accept.setTag(Constants.INV_LIST_PREFIX_INVITOR + String.valueOf(position));
        decline.setTag(Constants.INV_LIST_PREFIX_INVITOR + String.valueOf(position));

        if(invitation!=null){
            Participant participant=invitation.getInviter();
            ImageView img=(ImageView)invitor.findViewById(R.id.invtr_img_display);
            TextView text=(TextView)invitor.findViewById(R.id.invtr_txt_name);
            TextView time=(TextView)invitor.findViewById(R.id.invtr_txt_time);

            img.setLayoutParams(new LinearLayout.LayoutParams(height,height));
            ImageManager imgManger=ImageManager.create(getActivity());
            imgManger.loadImage(img, participant.getHiResImageUri());
            text.setText(participant.getDisplayName());

            long serverCreationTime=invitation.getCreationTimestamp();
            // The absolute difference keeps the age positive even when the invitation timestamp is
            // ahead of the device clock.
            long sec=Math.abs(System.currentTimeMillis()-serverCreationTime)/1000;
            String str;
            if(sec<60){
                str="SENT Just Now";
            }
            else{
                long min=sec/60;
                if(min<60){
                    str="SENT "+String.valueOf(min)+" minutes ago";
                }
                else
                {
                    // For example, 4000 seconds gives min = 66, so the text reads 1 hour and 6
                    // minutes.
                    str="SENT "+String.valueOf(min/60)+" hrs and  "+String.valueOf((min%60))+ " minutes ago ";
                }

            }
            time.setText(str);


        }
        viewGroup.addView(invitor);
    }
    @Override
    public void onClick(View view) {
        // Strips the prefix to get the list index; only the accept id counts as accept, and any
        // other tagged view is treated as decline.
        String tag=view.getTag().toString();
        int pos=Integer.parseInt(tag.substring(Constants.INV_LIST_PREFIX_INVITOR.length()));
        if(view.getId()==R.id.invtr_btn_accept){
            listener.onAcceptInvitation(invitationList.get(pos));
        }
        else{
            listener.onDeclineInvitation(invitationList.get(pos));
        }

    }
    /**
     * Keeps at most one invitation per inviter: an existing entry whose player id matches the new
     * inviter's, ignoring case, is removed, and the new one goes to the front. A null invitation
     * only triggers the rebuild. invitationList must be non-null when a non-null invitation
     * arrives.
     */
    public void AddInvitation(Invitation invitation)
    {
       int pos=-1;
        if(invitation!=null)
        {
            String receivedPlayerId=invitation.getInviter().getPlayer().getPlayerId();
            for(int index = 0; index<invitationList.size(); index++){
                String currentPlayerId=invitationList.get(index).getInviter().getPlayer().getPlayerId();
                if(receivedPlayerId.compareToIgnoreCase(currentPlayerId)==0)
                {
                    pos=index;
                    break;
                }
            }
            if(pos>-1)
            {
                invitationList.remove(pos);
            }
            invitationList.add(0,invitation);
        }
        if(getActivity()!=null) {
            // The container is found through the activity, so the fragment's layout must currently
            // be on screen.
            LinearLayout contatiner=(LinearLayout)getActivity().findViewById(R.id.screen_invitation_list);
            if(contatiner!=null){
                LinearLayout l=(LinearLayout)contatiner.findViewById(R.id.inv_list);
                if(l!=null){
                    // Clears old rows because LoadInvitations only appends.
                    l.removeAllViews();
                }
                LoadInvitations(contatiner);

            }
        }
        else{

            hastoRefresh=true;
        }
    }
    /**
     * Rebuilds the displayed rows from invitationList unchanged, or defers the rebuild to onStart
     * when detached.
     */
    public void Refresh()
     {
         if(getActivity()!=null) {
             LinearLayout contatiner=(LinearLayout)getActivity().findViewById(R.id.screen_invitation_list);
             if(contatiner!=null){
                 LinearLayout l=(LinearLayout)contatiner.findViewById(R.id.inv_list);
                 if(l!=null){
                     l.removeAllViews();
                 }
                 LoadInvitations(contatiner);

             }
            }else{
                hastoRefresh=true;
              }

     }
}
