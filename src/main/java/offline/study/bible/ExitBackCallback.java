/*
 * Back-press handler that builds and shows the exit dialog instead of leaving the home screen. It
 * wires the dialog's four controls to listener classes that share this callback, and through it
 * the HomeActivity host. The show listener may post a delayed ad into the dialog and the dismiss
 * listener cancels that post. Each control destroys the host's ads before it dismisses the dialog
 * or finishes the app.
 */
package offline.study.bible;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import app.base.IdIds;
import app.base.LayoutIds;
import app.base.StyleIds;

class ExitBackCallback extends OnBackPressedCallback {
    final HomeActivity host;

    ExitBackCallback(HomeActivity host, boolean enabled) {
        super(enabled);
        this.host = host;
    }

    @Override
    public void handleOnBackPressed() {
        // host.activity is set in onCreate after setContentView; while it is still null, or the
        // activity is finishing, no dialog is built.
        if (host.activity == null || host.activity.isFinishing()) {
            return;
        }

        Dialog dialog = new Dialog(host, StyleIds.dialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);

        View view = LayoutInflater.from(host).inflate(LayoutIds.dialogExit, null, false);
        dialog.setContentView(view);

        Button btnYes = dialog.findViewById(IdIds.exitButton);
        Button btnMoreApps = dialog.findViewById(IdIds.exitMoreAppsButton);
        Button btnCancel = dialog.findViewById(IdIds.exitCancelButton);
        ImageView closeIcon = dialog.findViewById(IdIds.exitCloseIcon);

        TextView titleText = dialog.findViewById(IdIds.exitTitle);
        if (titleText != null) {
            titleText.setTextColor(host.accentColor);
        }

        // Both listeners are registered before show(), because a show listener set after show()
        // would not see this showing.
        dialog.setOnShowListener(new ExitDialogShowListener(this, dialog));
        dialog.setOnDismissListener(new ExitDialogDismissListener(this));
        dialog.show();

        // Each control is looked up by id and may be null if the layout lacks it; a missing
        // control simply gets no listener.
        if (btnYes != null) {
            btnYes.setTextColor(host.accentColor);
            btnYes.setOnClickListener(new ExitCloseListener(this, dialog));
        }
        if (btnMoreApps != null) {
            btnMoreApps.setOnClickListener(new ExitMoreAppsListener(this, dialog));
        }
        if (btnCancel != null) {
            btnCancel.setOnClickListener(new ExitLaterListener(this, dialog));
        }
        if (closeIcon != null) {
            closeIcon.setOnClickListener(new ExitStayListener(this, dialog));
        }
    }
}
