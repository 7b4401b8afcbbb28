/*
 * Not a fragment but a dialog builder: callers set the button labels and listeners, then show
 * inflates the form and builds the payload only when Save is pressed. The payload keeps the
 * placeholders [host_port], [protocol] and [crlf], which AlberixService's sendPayload fills in at
 * connect time.
 */
package ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.dynamicvpn.als.R;

/** The payload generator: a request line for the chosen method, the host's headers, then the blank line. */
public class ProfileEditFragment {
    private final Context context;
    /**
     * These defaults apply when setCancelButton or setSaveButton is never called; with a null
     * listener the button still shows and only closes the dialog.
     */
    private String cancelText = "Cancel", saveText = "Save";
    private OnCancelListener cancelListener;
    private OnSaveListener saveListener;

    public ProfileEditFragment(Context context) {
        this.context = context;
    }

    public void setCancelButton(String text, OnCancelListener listener) {
        cancelText = text;
        cancelListener = listener;
    }

    public void setSaveButton(String text, OnSaveListener listener) {
        saveText = text;
        saveListener = listener;
    }

    public void show() {
        // Inflated with no parent, because the dialog gives the view its place.
        View view = LayoutInflater.from(context).inflate(R.layout.profile_edit, null);
        Spinner method = view.findViewById(R.id.method);
        EditText host = view.findViewById(R.id.host);
        CheckBox onlineHost = view.findViewById(R.id.online_host);
        CheckBox keepAlive = view.findViewById(R.id.keep_alive);

        AlertDialog dialog = new AlertDialog.Builder(context).setTitle("Payload Generator").setView(view).create();
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, saveText, (d, which) -> {
            // The controls are read at tap time, so the payload reflects the last edits, with the
            // host trimmed.
            if (saveListener != null) saveListener.onSave(generate(method.getSelectedItem().toString(),
                    host.getText().toString().trim(), onlineHost.isChecked(), keepAlive.isChecked()));
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelText, (d, which) -> {
            if (cancelListener != null) cancelListener.onCancel();
        });
        dialog.show();
    }

    /**
     * Example: method CONNECT, host example.com, both boxes checked gives "CONNECT [host_port]
     * [protocol][crlf]Host: example.com[crlf]X-Online-Host: example.com[crlf]Connection:
     * Keep-Alive[crlf][crlf]".
     */
    static String generate(String method, String host, boolean onlineHost, boolean keepAlive) {
        StringBuilder payload = new StringBuilder(method).append(" [host_port] [protocol][crlf]");
        // An empty host adds no Host header and also ignores the online-host box.
        if (!host.isEmpty()) {
            payload.append("Host: ").append(host).append("[crlf]");
            if (onlineHost) payload.append("X-Online-Host: ").append(host).append("[crlf]");
        }
        if (keepAlive) payload.append("Connection: Keep-Alive[crlf]");
        // The final [crlf] is the blank line that ends the request head.
        return payload.append("[crlf]").toString();
    }

    public interface OnCancelListener {
        void onCancel();
    }

    public interface OnSaveListener {
        void onSave(String payload);
    }
}
