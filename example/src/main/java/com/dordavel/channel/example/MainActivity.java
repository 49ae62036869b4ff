/*
 * Builds a vertical layout in code with a status line and three buttons whose clicks go through
 * the button helper to plugin calls. The status text is read from the plugin once at creation,
 * then changed by the check-in callbacks and the check-out click. The activity registers itself as
 * the plugin's change listener in onCreate and removes itself in onDestroy, so badgeChanged
 * relabels the chat button only between those two calls.
 */
package com.dordavel.channel.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordavel.channel.plugin.android.ChannelException;
import com.dordavel.channel.plugin.android.ChannelPlugin;
import com.dordavel.channel.plugin.android.CheckIn;
import com.dordavel.channel.plugin.android.OnChannelPluginChangedListener;
import com.dordavel.channel.plugin.android.OnCheckInListener;

/**
 * The host's screen: check in, open the chat, check out; the unread badge shows on the chat
 * button.
 */
public class MainActivity extends Activity implements OnChannelPluginChangedListener {
    /**
     * Left package-private so the test run can read both views directly.
     */
    TextView status;
    Button chatButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        status = new TextView(this);
        // Read once here; later state changes reach this view only through this screen's own
        // callbacks.
        status.setText(ChannelPlugin.isCheckedIn() ? "Checked in" : "Not checked in");
        layout.addView(status);
        layout.addView(button("Check in", this::checkIn));
        // Shows the value launch returns, so the result of each launch attempt is visible on
        // screen.
        chatButton = button("Chat", () -> status.setText("launch: " + ChannelPlugin.launch(this)));
        layout.addView(chatButton);
        layout.addView(button("Check out", () -> {
            ChannelPlugin.checkOut();
            status.setText("Checked out");
        }));
        setContentView(layout);
        // Registered after chatButton exists, because badgeChanged writes to it.
        ChannelPlugin.addOnChannelPluginChangedListener(this);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        ChannelPlugin.removeOnChannelPluginChangedListener(this);
        super.onDestroy();
    }

    private Button button(String text, Runnable action) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(v -> action.run());
        return button;
    }

    void checkIn() {
        ChannelPlugin.checkIn(CheckIn.create().withUserId("example-user").withName("Example User"), new OnCheckInListener() {
            @Override
            public void onSuccessed() {
                status.setText("Checked in");
            }

            @Override
            public void onFailed(ChannelException e) {
                status.setText("Check-in failed: " + e.getStatusCode() + " " + e.getMessage());
            }
        });
    }

    @Override
    public void badgeChanged(int unreadCount) {
        // For example, 3 unread gives "Chat (3)", while 0 or any negative count gives plain
        // "Chat".
        chatButton.setText(unreadCount > 0 ? "Chat (" + unreadCount + ")" : "Chat");
    }
}
