/*
 * Shows the other player in an invitation exchange: an avatar, a name and a status line whose
 * layout (spinner or avatar, visible or hidden) follows an InvitedStatus value. Player, status and
 * action can be set before the view exists, and onCreateView applies them. After that, the
 * overloads that take no view look up invted_details in the activity, store the new values and
 * redraw. The cancel image forwards to listener.onCancel.
 */
package com.talterel.dotsandboxes;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talterel.dotsandboxes.util.AnonymousPlayer;
import com.talterel.dotsandboxes.util.Common;
import com.talterel.dotsandboxes.util.Constants;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.Player;

public class InvitedFragment extends Fragment implements View.OnClickListener {
    Player player=null;
    /**
     * Defaults to None, which makes onCreateView hide the details view until a status is set.
     */
    Constants.InvitedStatus status= Constants.InvitedStatus.None;
    Constants.InvitedAction action= Constants.InvitedAction.None;

    public interface InvitedBoxListener {
        void onCancel();
        void onReplay();
    }

    public InvitedFragment() {

    }
    InvitedBoxListener listener=null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_invited, container, false);
        v.findViewById(R.id.invted_img_cancel).setOnClickListener(this);
        setDimensions(v);
        updatePlayer(v, player, action);
        // The first draw uses an empty message.
        updateStatus(v, status, "");

        return v;

    }

    public void SetListener(InvitedBoxListener l) {
        listener = l;

    }

    public void setPlayer(Player player) {
        this.player = player;
    }
    public void setStatus(Constants.InvitedStatus status){
        this.status=status;
    }
    public void setAction(Constants.InvitedAction action)
    {
        this.action=action;
    }


    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.invted_img_cancel) {
            // The listener must be set before the cancel image can be tapped.
            listener.onCancel();
        }


    }

    /**
     * Avatar and spinner share one square LayoutParams object whose side is a tenth of the screen
     * height; for example, 1920 px gives 192 px.
     */
    public void setDimensions(View view){

        int height=Common.GetScreenHeight(getActivity())/10;
        int width=height;
        ImageView imgDisplay=(ImageView)view.findViewById(R.id.invted_img_display);
        ProgressBar imgLoader=(ProgressBar)view.findViewById(R.id.invted_progress);
        LinearLayout.LayoutParams llp=new LinearLayout.LayoutParams(width,width);
          llp.setMargins(2,2,2,2);
        imgDisplay.setLayoutParams(llp);
        imgLoader.setLayoutParams(llp);
    }
    /**
     * Needs an attached activity, since getActivity() is used without a check.
     */
    public void updatePlayer(Player player,Constants.InvitedAction action){
        View view=getActivity().findViewById(R.id.invted_details);
        updatePlayer(view, player, action);

    }
    public void updateStatus(Constants.InvitedStatus invitedStatus,String message){
        View view=getActivity().findViewById(R.id.invted_details);
        updateStatus(view, invitedStatus, message);
    }

    /**
     * Stores the status even when view is null, so a later onCreateView draws it. None hides the
     * view. Waiting and Declined show the avatar with the message. Connecting shows the spinner in
     * place of the avatar. Connected shows the avatar with fixed text.
     */
    public void updateStatus(View view,Constants.InvitedStatus invitedStatus,String message){
        this.status=invitedStatus;
        if (view != null) {
            TextView status=(TextView)view.findViewById(R.id.invted_txt_status);
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.invted_progress);
            ImageView img= (ImageView) view.findViewById(R.id.invted_img_display);
            status.setVisibility(View.VISIBLE);
            if(status!=null)
            {
                switch (invitedStatus){
                    case None:
                        view.setVisibility(View.GONE);
                        break;
                    case Waiting:
                        view.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        img.setVisibility(View.VISIBLE);
                        status.setText(message);
                        break;
                    case Connecting:
                        view.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                        img.setVisibility(View.GONE);
                        status.setText(message);
                        // Case-sensitive substring match that blanks the title; message must be
                        // non-null in the Connecting case.
                        if(message.contains("sending invitation")){
                             TextView title=(TextView)view.findViewById(R.id.invted_txt_title);
                             title.setText("");
                        }
                        break;
                    case Connected:
                        view.setVisibility(View.VISIBLE);
                        status.setVisibility(View.VISIBLE);
                        img.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        status.setText("connected..");
                        break;
                    case Declined:
                        view.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        img.setVisibility(View.VISIBLE);
                        status.setText(message);
                        break;
                    default:
                        view.setVisibility(View.GONE);
                }

            }
        }

    }
    /**
     * Stores player and action so onCreateView can reuse them, then redraws if a view is given.
     * Image choice: the player's icon URI when present, the bundled anonymous drawable when the
     * player has no icon, and AnonymousPlayer's resource when the player is null.
     */
    public void updatePlayer(View view,Player player,Constants.InvitedAction action){
        this.player=player;
        this.action=action;
        if (view != null) {
            ImageView img=(ImageView) view.findViewById(R.id.invted_img_display);
            TextView title=(TextView) view.findViewById(R.id.invted_txt_title);
            String name;
            if(player!=null)
            {
                name=player.getDisplayName();

            }
            else
            {
               // A null player falls back to the anonymous display name.
               name= AnonymousPlayer.getDisplayName();
            }
            ImageManager imgManger = ImageManager.create(getActivity());
            if (player != null) {
                if (player.getIconImageUri() != null) {
                    imgManger.loadImage(img, player.getIconImageUri());
                } else {
                    img.setImageResource(R.drawable.anonymous);
                }
            } else {
                img.setImageResource(AnonymousPlayer.getIconImageResource());
            }
            title.setText(name);
            view.requestLayout();
        }

    }

}
