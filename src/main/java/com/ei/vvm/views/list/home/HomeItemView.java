/*
 * Renders one voicemail in the home list and plays its sound file inline. fillWithObject binds a
 * MessageData after tearing down any player from the previous binding. It then sets the texts, a
 * bold title for unread messages, the contact buttons, the selection icon and the player's
 * visibility, and starts an auto-play message at once. Taps and playback, read, selection and
 * expand events are all forwarded to the owning HomeFragment. The MediaPlayer is built lazily on
 * first play, released on rebind, removal or collapse, and rebuilt after completion, while a
 * Runnable handed to the fragment drives the seek bar and marks the message read after two
 * seconds.
 */
package com.ei.vvm.views.list.home;

import android.content.Context;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ei.views.EITableCellView;
import com.ei.vvm.R;
import com.ei.vvm.controls.fragments.vvm.HomeFragment;
import com.ei.vvm.core.MessageData;
import com.ei.vvm.helpers.FileHelper;
import com.ei.vvm.helpers.IntentsHelper;
import com.ei.vvm.helpers.TypeFaceHelper;
import com.ei.vvm.interfaces.CurrentPlayer;
import com.ei.vvm.interfaces.Removable;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HomeItemView extends EITableCellView implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, MediaPlayer.OnCompletionListener, Removable, CurrentPlayer {
    public static final String DATE_FORMAT = "dd-MM-yyyy HH:mm";

    private TextView caller;
    private TextView call_duration;
    private TextView call_date;
    private TextView contact_type;
    private ImageView button_call;
    private ImageView button_sms;
    private ImageView button_view_contact;
    private ImageView button_add_contact;
    private ImageView button_delete;
    private ImageView button_share;
    private RoundedImageView contact_portrait;
    private RelativeLayout main_layout_text;
    private RelativeLayout player_layout;
    private SeekBar player_seekbar;
    private TextView player_current_time;
    private TextView player_max_time;
    private ImageView player_play;
    private ImageView player_pause;

    /**
     * Bound to the Looper of the thread that builds the view. The progress Runnable reposts itself
     * through it every second.
     */
    private Handler handler = new Handler();
    private Boolean selected = false;
    private Boolean hasBeenRead =false;
    /**
     * Set when the read state changed but has not yet been reported. checkReadHasBeenChanged
     * reports it once and then clears it.
     */
    private Boolean hasBeenReadChanged = false;
    private Boolean autoPlay = false;
    /**
     * True when this binding started playback by itself. The fragment is then asked once, through
     * onClearAutoPlay, to clear the message's auto-play flag once playback progresses, pauses,
     * completes or a read change is reported.
     */
    private Boolean autoPlayHasBeenSet = false;

    private HomeFragment homeFragment;
    private MessageData messageData;

    private MediaPlayer player;

    /**
     * Position in milliseconds that play seeks to after starting. pause and user seeks set it, and
     * binding and completion reset it to zero.
     */
    private int wishedPosition = 0;

    public HomeItemView(Context context, HomeFragment listener) {
        super(context);
        homeFragment = listener;
        init();
    }

    private void init() {
        setContentView(R.layout.home_item);

        main_layout_text = (RelativeLayout) findViewById(R.id.home_item_layout_main_text);

        player_layout = (RelativeLayout) findViewById(R.id.home_item_layout_player);

        caller = (TextView) findViewById(R.id.home_item_title);
        call_date = (TextView) findViewById(R.id.home_item_date);
        call_duration = (TextView) findViewById(R.id.home_item_duration);

        contact_type = (TextView) findViewById(R.id.home_item_text);

        contact_portrait = (RoundedImageView) findViewById(R.id.home_item_icon);

        player_current_time = (TextView) findViewById(R.id.home_item_player_current_pos);
        player_max_time = (TextView) findViewById(R.id.home_item_player_max_pos);

        player_seekbar = (SeekBar) findViewById(R.id.home_item_player_seekbar);

        player_play = (ImageView) findViewById(R.id.home_item_button_play);
        player_pause = (ImageView) findViewById(R.id.home_item_button_pause);

        button_call = (ImageView) findViewById(R.id.home_item_button_call);
        button_sms = (ImageView) findViewById(R.id.home_item_button_sms);
        button_view_contact = (ImageView) findViewById(R.id.home_item_button_view_contact);
        button_add_contact = (ImageView) findViewById(R.id.home_item_button_add_contact);
        button_delete = (ImageView) findViewById(R.id.home_item_button_delete);
        button_share = (ImageView) findViewById(R.id.home_item_button_share);

        // Default state: unknown portrait, player collapsed, and only the play button visible.
        contact_portrait.setImageResource(R.drawable.portrait_unknown);

        player_layout.setVisibility(GONE);
        player_pause.setVisibility(GONE);

        main_layout_text.setOnClickListener(this);
        contact_portrait.setOnClickListener(this);
        player_play.setOnClickListener(this);
        player_pause.setOnClickListener(this);

        button_call.setOnClickListener(this);
        button_sms.setOnClickListener(this);
        button_view_contact.setOnClickListener(this);
        button_add_contact.setOnClickListener(this);
        button_delete.setOnClickListener(this);
        button_share.setOnClickListener(this);

        player_seekbar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void fillWithObject(Object obj) {
        messageData = (MessageData) obj;

        // Releases any player left over from the message this recycled cell showed before.
        destroyPlayer();

        this.caller.setText(messageData.getCallerName());
        this.call_date.setText(formatDate(messageData.getCallDate()));
        this.call_duration.setText(milisecondsToMinutesSeconds(messageData.getSoundFileDuration()));
        this.player_max_time.setText(milisecondsToMinutesSeconds(messageData.getSoundFileDuration()));
        this.player_current_time.setText("00:00");
        this.contact_type.setText(messageData.getContactPhoneType());

        this.autoPlay = messageData.getAutoPlay();

        this.player_seekbar.setProgress(0);
        wishedPosition = 0;

        contact_portrait.setImageBitmap(messageData.getCallerPhoto());


        // Unread messages get a bold caller name and read ones a normal one.
        hasBeenRead = messageData.getHasBeenRead();
        if (!hasBeenRead)
            this.caller.setTypeface(TypeFaceHelper.getApplicationTypeFace(getContext()), Typeface.BOLD);
        else
            this.caller.setTypeface(TypeFaceHelper.getApplicationTypeFace(getContext()), Typeface.NORMAL);

        // Expanded rows show the play button, because the previous player was just destroyed and
        // nothing is playing.
        if (messageData.getIsExpanded()) {
            player_layout.setVisibility(VISIBLE);
            player_pause.setVisibility(GONE);
            player_play.setVisibility(VISIBLE);

        } else
            player_layout.setVisibility(GONE);

        // Known callers offer view-contact. Masked callers offer neither contact button and show a
        // placeholder name. Any other caller offers add-contact.
        if (messageData.isKnown()) {
            button_add_contact.setVisibility(GONE);
            button_view_contact.setVisibility(VISIBLE);
        } else if (messageData.isMasked()) {
            button_add_contact.setVisibility(GONE);
            button_view_contact.setVisibility(GONE);

            caller.setText(getContext().getString(R.string.home_item_contact_masked));
        } else {
            button_add_contact.setVisibility(VISIBLE);
            button_view_contact.setVisibility(GONE);
        }

        selected = messageData.getIsSelected();

        // A selected row shows a check mark in place of the portrait.
        if (selected)
            contact_portrait.setImageResource(R.drawable.ic_check_circle_black_48dp);
        else
            setCallerPhoto();

        // The flag is moved from autoPlay to autoPlayHasBeenSet before playing, so the fragment is
        // told to clear auto-play later and a rebind does not restart it from this field.
        if (autoPlay) {
            autoPlayHasBeenSet = true;
            autoPlay = false;
            play();
        }
    }

    /**
     * Only a known caller with a photo shows it. Everyone else gets the unknown portrait.
     */
    private void setCallerPhoto() {
        if (messageData.isKnown() && messageData.getCallerPhoto() != null)
            contact_portrait.setImageBitmap(messageData.getCallerPhoto());
        else
            contact_portrait.setImageResource(R.drawable.portrait_unknown);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.home_item_layout_main_text:
                // Stops playback first, then asks the fragment to expand a collapsed row or
                // collapse an open one. The row's own visibility is not changed here.
                destroyPlayer();

                if (player_layout.getVisibility() == GONE)
                    homeFragment.onExpandChanged(this, true);
                else
                    homeFragment.onExpandChanged(this, false);
                break;
            case R.id.home_item_icon:
                // Requests the opposite of the current selection state.
                homeFragment.onSelectedChanged(this, selected ? false : true);
                break;
            case R.id.home_item_button_play:
                play();
                break;
            case R.id.home_item_button_pause:
                pause();
                break;
            // Each action button pauses playback before the fragment starts the action, so audio
            // does not keep running behind it.
            case R.id.home_item_button_call:
                pause();
                homeFragment.onDialNumber(this, messageData.getCallerNumber());
                break;
            case R.id.home_item_button_sms:
                pause();
                homeFragment.onDialSms(this, messageData.getCallerNumber());
                break;
            case R.id.home_item_button_view_contact:
                pause();
                homeFragment.onViewContact(this, messageData.getCallerNumber());
                break;
            case R.id.home_item_button_add_contact:
                pause();
                homeFragment.onAddContact(this, messageData.getCallerNumber());
                break;
            case R.id.home_item_button_delete:
                pause();
                // Delete and share identify the message by its hashed uid, while call, SMS and
                // contact actions use the caller's number.
                homeFragment.onDeleteRequest(this, this.messageData.getHashedUid());
                break;
            case R.id.home_item_button_share:
                pause();
                homeFragment.onShareFile(this, this.messageData.getHashedUid());
                break;
        }
    }

    @Override
    public void remove() {
        destroyPlayer();
    }

    /**
     * Creates a player on the voice-call stream, attaches the message file by descriptor and
     * prepares it synchronously. The stream can be closed straight after setDataSource, because
     * MediaPlayer lets the caller close the descriptor once that call returns. The seek bar
     * maximum comes from the stored MessageData duration, not from the player.
     */
    public void preparePlayer() {
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
        try {

            FileInputStream fs = FileHelper.getStreamToFile(getContext(), messageData.getSoundFileName());

            player.setDataSource(fs.getFD());

            fs.close();

            player_seekbar.setMax(messageData.getSoundFileDuration());

            player.setOnCompletionListener(this);
            // An IOException releases the player and leaves the field null, so play() does not start it.
            player.prepare();
        } catch (IOException x) {
            player.release();
            player = null;
        }
    }

    /**
     * Broadcasts the stop, then stops and releases the player. It reports any pending read change
     * even when no player existed.
     */
    private void destroyPlayer() {
        if (player != null) {
            IntentsHelper.sendMediaStopped(getContext());
            player.stop();
            player.release();
            player = null;
        }

        checkReadHasBeenChanged();
    }

    /**
     * Marks the message read at the end of playback, even if no tick passed the two-second mark,
     * and resets the controls so the next play starts at zero.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        IntentsHelper.sendMediaStopped(getContext());

        // Resetting alone would not reattach the file, so the player is rebuilt from scratch. The
        // old instance is released before the new one replaces the field.
        player.release();
        preparePlayer();

        player_play.setVisibility(VISIBLE);
        player_pause.setVisibility(GONE);
        wishedPosition = 0;


        if (!hasBeenRead) {
            hasBeenRead = true;
            hasBeenReadChanged = true;
        }

        checkReadHasBeenChanged();

        // Reached with the flag still set only when no read change was pending, because
        // checkReadHasBeenChanged clears the flag whenever it reports one.
        if (autoPlayHasBeenSet) {
            autoPlayHasBeenSet = false;
            homeFragment.onClearAutoPlay(this);
        }
    }

    /**
     * Builds the player if needed and returns quietly if preparation failed. Otherwise it
     * announces playback, swaps the buttons and tells the fragment this cell is now playing.
     */
    private void play() {
        if (player == null)
            preparePlayer();

        if (player == null)
            return;

        IntentsHelper.sendMediaPlaying(getContext());

        player_play.setVisibility(GONE);
        player_pause.setVisibility(VISIBLE);

        homeFragment.onStartPlaying(this);

        // Captured because inside the anonymous Runnable, this refers to the Runnable itself.
        final HomeItemView view = this;

        // Refreshes the seek bar once a second while playing and marks the message read after 2 seconds
        final Runnable r = new Runnable() {
            public void run() {
                // A player in a state that forbids isPlaying or getCurrentPosition throws
                // IllegalStateException. The loop then stops instead of crashing.
                try {

                    if (player != null && player.isPlaying()) {

                        int pos = player.getCurrentPosition();

                        player_seekbar.setProgress(pos);
                        player_current_time.setText(milisecondsToMinutesSeconds(pos));

                        // Example: on a tick reporting pos 2400, the caller name turns normal and
                        // the fragment gets a read report with true.
                        if (!hasBeenRead &&  pos > 2000) {
                            hasBeenRead = true;
                            hasBeenReadChanged = true;
                            caller.setTypeface(TypeFaceHelper.getApplicationTypeFace(getContext()), Typeface.NORMAL);
                            checkReadHasBeenChanged();
                        }

                        if (autoPlayHasBeenSet) {
                            autoPlayHasBeenSet = false;
                            homeFragment.onClearAutoPlay(view);
                        }

                        handler.postDelayed(this, 1000);

                    } else {
                        // Once playback stops, the bar shows the final position, or wishedPosition
                        // if the player is gone, and the loop ends.
                        if (player != null) {
                            int pos = player.getCurrentPosition();

                            player_seekbar.setProgress(pos);
                            player_current_time.setText(milisecondsToMinutesSeconds(pos));
                        } else {
                            player_seekbar.setProgress(wishedPosition);
                            player_current_time.setText(milisecondsToMinutesSeconds(wishedPosition));
                        }

                        handler.removeCallbacks(this);
                    }
                }catch (IllegalStateException x)
                {   handler.removeCallbacks(this);}
            }
        };

        // Seeking after start resumes from the paused or user-chosen position. That position is
        // zero after a fresh bind.
        player.start();
        player.seekTo(wishedPosition);

        // The Runnable is handed to the fragment rather than posted here. After its first run it
        // reposts itself through this view's handler.
        homeFragment.onExecuteOverActivity(this,r);
    }

    /**
     * Pausing keeps the player so play can resume, and saves the current position in
     * wishedPosition. IllegalStateException is ignored for players in states where isPlaying or
     * getCurrentPosition are not allowed.
     */
    private void pause() {
        try {
            if (player != null && player.isPlaying()) {
                player.pause();
                IntentsHelper.sendMediaStopped(getContext());
            }
        } catch (IllegalStateException x)
        {}

        player_play.setVisibility(VISIBLE);
        player_pause.setVisibility(GONE);


        checkReadHasBeenChanged();

        if (autoPlayHasBeenSet) {
            autoPlayHasBeenSet = false;
            homeFragment.onClearAutoPlay(this);
        }

        try {
            if (player != null)
                wishedPosition = player.getCurrentPosition();
        }catch (IllegalStateException x)
        {}
    }

    @Override
    public boolean isPlaying() {
        // Returns false when no player exists.
        return player != null ? player.isPlaying() : false;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
     }

    /**
     * Runs both for user drags and for setProgress calls from the progress Runnable. Only user
     * changes update wishedPosition and seek the player, so programmatic updates never cause a
     * seek.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        player_current_time.setText(milisecondsToMinutesSeconds(progress));

        if (fromUser)
            wishedPosition = progress;

        try {
            if (player != null && fromUser)
                player.seekTo(progress);
        }catch (IllegalStateException x)
        { }
    }

    /**
     * Truncates to whole seconds. For example, 125900 ms gives 125 s, shown as 02:05. Minutes are
     * not capped at 59, so 3660000 ms shows as 61:00.
     */
    private String milisecondsToMinutesSeconds(int miliseconds) {
        int seconds = miliseconds / 1000;

        int mins = seconds / 60;
        int remaining_seconds = seconds % 60;

        return String.format("%02d", mins) + ":" + String.format("%02d", remaining_seconds);
    }


    /**
     * Uses a new SimpleDateFormat on each call, with the default locale and time zone, so no
     * formatter instance is shared. d must not be null.
     */
    private String formatDate(Date d) {
        SimpleDateFormat sdf;
        sdf = new SimpleDateFormat(DATE_FORMAT);
        return sdf.format(d.getTime());
    }

    /**
     * Selection state as of the last binding.
     */
    public Boolean getSelected() {
        return selected;
    }

    /**
     * Needs a bound message and throws NullPointerException before the first fillWithObject.
     */
    public String getUid() {
        return messageData.getHashedUid();
    }

    /**
     * Reports the read state to the fragment at most once per change. If this binding started
     * auto-play, it also asks the fragment to clear that flag.
     */
    private void  checkReadHasBeenChanged()
    {
        if (hasBeenReadChanged)
        {
            homeFragment.onHasBeenReadChanged(this, messageData.getHashedUid(),hasBeenRead);
            hasBeenReadChanged = false;

            if (autoPlayHasBeenSet) {
                autoPlayHasBeenSet = false;
                homeFragment.onClearAutoPlay(this);
            }
        }
    }

    public MessageData getMessageData() {
        return messageData;
    }
}
