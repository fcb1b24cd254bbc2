/*
 * Does the same after the log is cleared: it sends code 2 so the scroll position is reset.
 */
package com.jalvilix.contentpack.common;

class ScrollAfterClearTask implements Runnable {
    final ContentPackHandler handler;

    ScrollAfterClearTask(ContentPackHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.activity.messageHandler.sendEmptyMessage(2);
    }
}
