/*
 * Drawer header cell that shows a MenuItem's background image, title and subtitle, and optionally
 * an avatar with an add badge. Each bind stores the item's MenuFragment, which the click handler
 * later uses to request a library image, so onClick depends on fillWithObject having run first.
 * Avatar display follows the ApplicationLogic avatar flag and the running Android version. On API
 * level Q, only the launcher icon is shown and clicks do nothing.
 */
package com.ei.vvm.views.list.menu;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.ei.views.EITableCellView;
import com.ei.vvm.R;
import com.ei.vvm.controls.fragments.vvm.MenuFragment;
import com.ei.vvm.core.ApplicationLogic;
import com.ei.vvm.models.MenuItem;
import com.ei.vvm.views.widgets.SpidsterTextView;
import com.makeramen.roundedimageview.RoundedImageView;

public class MenuHeader extends EITableCellView implements View.OnClickListener{

    private SpidsterTextView tv_title;
    private SpidsterTextView tv_subtitle;

    private ImageView iv_background;

    private RoundedImageView roundedImageViewAvatar;
    private RoundedImageView roundedImageViewAvatarPlus;

    /**
     * Set on each bind and read by onClick; null until the first bind.
     */
    private MenuFragment menuFragment;

    public MenuHeader(Context context)
    {
        super(context);
        setContentView(R.layout.menu_header );

        tv_title = (SpidsterTextView) findViewById(R.id.menu_header_title);
        tv_subtitle = (SpidsterTextView) findViewById(R.id.menu_header_subtitle);
        iv_background = (ImageView) findViewById(R.id.menu_header_background);

        roundedImageViewAvatar = (RoundedImageView) findViewById(R.id.menu_header_avatar);
        roundedImageViewAvatarPlus = (RoundedImageView) findViewById(R.id.menu_header_avatar_plus);
    }

    @Override
    public void fillWithObject(Object object) {
        MenuItem menuItem = (MenuItem)object;

        menuFragment = menuItem.getMenuFragment();
        iv_background.setImageResource(menuItem.getSrcBackground());
        tv_title.setText(menuItem.getTitle());
        tv_subtitle.setText(menuItem.getSubttitle());

        ApplicationLogic applicationLogic = ApplicationLogic.getInstance(getContext());
        // With avatars disabled, both avatar views are hidden and no click listener is attached.
        if(applicationLogic.isNavigationDrawerAvatarEnabled())
        {
            boolean plusVisible = true;
            // Example: with no stored avatar URI, the launcher icon is shown and plusVisible stays
            // true, so the add badge appears. With a URI, the picture is shown and the badge is
            // removed.
            if(Build.VERSION.SDK_INT!= Build.VERSION_CODES.Q) {
                // check and sets image
                Uri displayAvatar = applicationLogic.getAvatarUriToDisplay();
                if (displayAvatar == null) {
                    roundedImageViewAvatar.setImageResource(R.drawable.ic_launcher);
                } else {
                    roundedImageViewAvatar.setImageURI(displayAvatar);
                    plusVisible = false;
                }
            }
            else
            {
                // On API level Q the badge is always hidden and the launcher icon always used,
                // matching onClick, which ignores taps on this version.
                plusVisible = false;
                roundedImageViewAvatar.setImageResource(R.drawable.ic_launcher);
            }

            //visibility
            if(plusVisible)
            {
                roundedImageViewAvatarPlus.setVisibility(View.VISIBLE);
                roundedImageViewAvatarPlus.setImageResource(R.drawable.ic_add_white_48dp);

                // The badge is only clickable when visible; the avatar itself is made clickable in
                // both cases below.
                roundedImageViewAvatarPlus.setOnClickListener(this);
            }
            else
                roundedImageViewAvatarPlus.setVisibility(View.GONE);

            roundedImageViewAvatar.setVisibility(View.VISIBLE);
            roundedImageViewAvatar.setOnClickListener(this);
        }
        else {
            roundedImageViewAvatar.setVisibility(View.GONE);
            roundedImageViewAvatarPlus.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both the avatar and the badge lead to the same image request; on API level Q a tap has
        // no effect.
        if(Build.VERSION.SDK_INT!= Build.VERSION_CODES.Q) {
            switch (id) {
                case R.id.menu_header_avatar:
                case R.id.menu_header_avatar_plus:
                    menuFragment.getLibraryImage();
                    break;
            }
        }
    }
}
