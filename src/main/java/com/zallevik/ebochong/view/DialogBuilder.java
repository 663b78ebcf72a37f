package com.zallevik.ebochong.view;

import android.content.Context;

/**
 * Builder for the version-update dialog: set the title, content and buttons, then show the
 * dialog returned by buildDialog. Same dialog as UpdateDialog.
 */
public class DialogBuilder extends UpdateDialog {

    public DialogBuilder(Context context) {
        super(context);
    }
}
