/*
 * Moves a playing row's seek bar to the player's percent every 50 ms, never backward unless
 * playingPosition is reset to -1, until it reaches 100.
 */
package ui.files;

class ProgressRunnable implements Runnable {

    final PlayClickListener listener;
    int lastProgress;

    ProgressRunnable(PlayClickListener listener) {
        this.listener = listener;
        lastProgress = 0;
    }

    @Override
    public void run() {
        if (FileListAdapter.stopped)
            return;
        // For example, 2500 ms into a 10000 ms file gives 25.
        int progress = (int) (listener.adapter.player.getCurrentPosition() * 100.0f /
                listener.adapter.player.getDuration());
        lastProgress = progress;
        if (progress > listener.adapter.playingPosition) {  // 只在进度前进时更新
            listener.holder.seekBar.setProgress(progress);
            listener.adapter.playingPosition = lastProgress;
        }
        if (lastProgress < 100)     // 1秒刷20次
            listener.holder.progressHandler.postDelayed(this, 50);
    }
}
