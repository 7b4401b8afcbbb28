package androidx.appcompat.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

/** Stand-in for androidx.appcompat.app.AlertDialog (minified a_2), built on the framework's AlertDialog. */
public class a_2 extends AlertDialog {

    protected a_2(Context context) {
        super(context);
    }

    /** setButton */
    public void j(int whichButton, CharSequence text, DialogInterface.OnClickListener listener) {
        setButton(whichButton, text, listener);
    }

    /** setView */
    public void k(View view) {
        setView(view);
    }

    /** getButton */
    public Button f(int whichButton) {
        return getButton(whichButton);
    }

    /** Stand-in for AlertDialog.Builder (minified a_3). */
    public static class a_3 {
        private final Context context;
        private View view;
        private CharSequence title, message, positiveText, negativeText;
        private DialogInterface.OnClickListener positiveListener, negativeListener;
        private boolean cancelable = true;

        public a_3(Context context) {
            this.context = context;
        }

        /** setView */
        public a_3 t(View view) {
            this.view = view;
            return this;
        }

        /** setTitle */
        public a_3 s(CharSequence title) {
            this.title = title;
            return this;
        }

        /** setMessage */
        public a_3 h(CharSequence message) {
            this.message = message;
            return this;
        }

        /** setPositiveButton */
        public a_3 n(int textId, DialogInterface.OnClickListener listener) {
            return o(context.getText(textId), listener);
        }

        /** setPositiveButton */
        public a_3 o(CharSequence text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        /** setNegativeButton */
        public a_3 j(int textId, DialogInterface.OnClickListener listener) {
            negativeText = context.getText(textId);
            negativeListener = listener;
            return this;
        }

        /** setCancelable */
        public a_3 d(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** create */
        public a_2 a() {
            a_2 dialog = new a_2(context);
            if (view != null) dialog.setView(view);
            dialog.setTitle(title);
            if (message != null) dialog.setMessage(message);
            if (positiveText != null) dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
            if (negativeText != null) dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
            dialog.setCancelable(cancelable);
            return dialog;
        }

        /** show */
        public a_2 u() {
            a_2 dialog = a();
            dialog.show();
            return dialog;
        }
    }
}
