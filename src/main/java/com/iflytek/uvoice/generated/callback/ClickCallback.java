/*
 * Turns a view click into a call on a ClickHandler, passing along a fixed integer sourceId so one
 * handler can serve several views and tell them apart.
 */
package com.iflytek.uvoice.generated.callback;

public final class ClickCallback implements android.view.View.OnClickListener {
    final ClickHandler handler;
    final int sourceId;

    public ClickCallback(ClickHandler handler, int sourceId) {
        this.handler = handler;
        this.sourceId = sourceId;
    }

    @Override
    public void onClick(android.view.View view) {
        this.handler.onViewClick(this.sourceId, view);
    }

    public interface ClickHandler {
        void onViewClick(int sourceId, android.view.View view);
    }
}
