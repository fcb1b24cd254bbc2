package com.jalvilix.contentpack.common;

import java.util.TimerTask;

/**
 * Runs once after a log clear and requests scrolling to the end.
 */
class ScrollAfterClearTask extends TimerTask {
    final ContentPackHandler handler;

    ScrollAfterClearTask(ContentPackHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.activity.messageHandler.sendEmptyMessage(2);
        cancel();
    }
};
