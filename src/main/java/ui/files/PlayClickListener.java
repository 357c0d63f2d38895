/*
 * Toggles playback for one row on the adapter's shared player. Stopping clears the row's flag,
 * label, seek bar and timers. Starting loads and synchronously prepares the row's file, claims
 * playingHolder, idles the other rows, then starts the countdown and the seek bar poller. A
 * failure while starting leaves no visible row marked as playing.
 */
package ui.files;

import android.net.Uri;
import android.os.Handler;
import android.view.View;

import java.util.Locale;

import sytador.app.R;

/**
 * 播放/停止按钮的点击事件
 */
class PlayClickListener implements View.OnClickListener {

    final FileListAdapter adapter;
    final FileListAdapter.FileViewHolder holder;

    PlayClickListener(FileListAdapter adapter, FileListAdapter.FileViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {

        adapter.prepared = false;

        // playing is only true after a successful start, which created both handlers, so they
        // exist in this branch.
        if (holder.playing) {   // 停止
            holder.playing = false;
            holder.playStopButton.setText(adapter.context.getResources().getString(R.string.play));
            adapter.player.stop();
            adapter.player.reset();
            holder.seekBar.setVisibility(View.GONE);
            holder.seekBar.setProgress(0);
            holder.timerHandler.removeCallbacksAndMessages(null);
            holder.progressHandler.removeCallbacksAndMessages(null);
            holder.durationText.setText(String.format(Locale.getDefault(), "%s",
                    adapter.formatDuration(holder.durationSeconds)));
        } else {
            try {
                /* 重置删除确认状态 */
                holder.confirmingDelete = false;
                holder.deleteButton.setText(adapter.context.getResources().getString(R.string.delete));

                // The position is read now, so rows shifted by a deletion still play their own
                // file.
                Uri uri = Uri.fromFile(adapter.files[holder.getAdapterPosition()]);
                // The reset comes first, since setDataSource needs the idle state whatever the
                // player was doing before.
                adapter.player.reset();     // 先重置播放器
                adapter.player.setDataSource(adapter.context, uri);
                adapter.player.prepare();
                adapter.player.start();
                // Set before resetOtherItems so that this row is the one it spares.
                adapter.playingHolder = holder;
                adapter.resetOtherItems();
                holder.playStopButton.setText(adapter.context.getResources().getString(R.string.stop));
                holder.playing = true;
                if (holder.timerHandler == null)
                    holder.timerHandler = new Handler();
                holder.durationText.setText(String.format(Locale.getDefault(), "%s",
                        adapter.formatDuration(holder.durationSeconds)));
                adapter.startProgressUpdates(holder);
                holder.seekBar.setVisibility(View.VISIBLE);
                if (holder.progressHandler == null)
                    holder.progressHandler = new Handler();
                holder.progressHandler.removeCallbacksAndMessages(null);
                // -1 lets ProgressRunnable's first tick show any percent, including 0.
                adapter.playingPosition = -1;
                holder.progressHandler.post(new ProgressRunnable(this));
            } catch (Exception e) {
                e.printStackTrace();
                // The reset above stopped any other row, so its row no longer shows playing.
                adapter.playingHolder = null;
                adapter.resetOtherItems();
            }
        }
    }
}
