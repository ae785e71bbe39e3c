/* Stand-in for Android Simple Tooltip (io.github.douglasjunior), which no registry serves: only what common/SailingManager uses. */
package io.github.douglasjunior;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A tooltip: its content view, with the text set, in a plain PopupWindow shown below the anchor
 * view (the only gravity the app asks for), without animation or overlay.
 */
public class SimpleTooltip {
    private final View anchorView;
    private final View contentView;
    private final PopupWindow popup;
    private boolean dismissed;

    private SimpleTooltip(Builder builder) {
        anchorView = builder.anchorView;
        contentView = LayoutInflater.from(builder.context).inflate(builder.contentLayout, null);
        ((TextView) contentView.findViewById(builder.textViewId)).setText(builder.textRes);
        popup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(builder.dismissOnOutsideTouch);
        if (builder.dismissOnInsideTouch) {
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    public View findViewById(int id) {
        return contentView.findViewById(id);
    }

    /** Shows the tooltip once the anchor is in a window, unless dismissed before. */
    public void show() {
        anchorView.post(new Runnable() {
            @Override
            public void run() {
                if (!dismissed && anchorView.getWindowToken() != null)
                    popup.showAsDropDown(anchorView);
            }
        });
    }

    public void dismiss() {
        dismissed = true;
        popup.dismiss();
    }

    public static class Builder {
        private final Context context;
        private View anchorView;
        private int contentLayout;
        private int textViewId;
        private int textRes;
        private boolean dismissOnOutsideTouch = true;
        private boolean dismissOnInsideTouch = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public Builder contentView(int layoutRes, int textViewId) {
            this.contentLayout = layoutRes;
            this.textViewId = textViewId;
            return this;
        }

        public Builder text(int textRes) {
            this.textRes = textRes;
            return this;
        }

        /** The tooltip is always shown below the anchor. */
        public Builder gravity(int gravity) {
            return this;
        }

        /** No animation here. */
        public Builder animated(boolean animated) {
            return this;
        }

        /** No overlay here. */
        public Builder transparentOverlay(boolean transparentOverlay) {
            return this;
        }

        public Builder dismissOnOutsideTouch(boolean dismiss) {
            this.dismissOnOutsideTouch = dismiss;
            return this;
        }

        public Builder dismissOnInsideTouch(boolean dismiss) {
            this.dismissOnInsideTouch = dismiss;
            return this;
        }

        public SimpleTooltip build() {
            return new SimpleTooltip(this);
        }
    }
}
