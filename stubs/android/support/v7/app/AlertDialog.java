// Stand-in for the support library's AlertDialog, of which the app only uses the Builder: it
// builds and shows a framework AlertDialog.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class AlertDialog {

    public static class Builder {
        private final android.app.AlertDialog.Builder builder;
        private android.app.AlertDialog dialog;

        public Builder(Context context) {
            builder = new android.app.AlertDialog.Builder(context);
        }

        /** Sets the icon. */
        public Builder setIcon(int iconId) {
            builder.setIcon(iconId);
            return this;
        }

        /** Sets the title. */
        public Builder setTitle(int titleId) {
            builder.setTitle(titleId);
            return this;
        }

        /** Sets the content view. */
        public Builder setView(View view) {
            builder.setView(view);
            return this;
        }

        /** Sets the negative button. */
        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(textId, listener);
            return this;
        }

        /** Sets the positive button. */
        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(textId, listener);
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            builder.setOnCancelListener(listener);
            return this;
        }

        /** Creates the dialog. */
        public android.app.AlertDialog create() {
            dialog = builder.create();
            return dialog;
        }

        /** Shows the dialog, created first when create() was not called. */
        public android.app.AlertDialog show() {
            if (dialog == null)
                create();
            dialog.show();
            return dialog;
        }
    }
}
