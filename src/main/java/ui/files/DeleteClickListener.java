/*
 * Handles a row's delete button as a two-step action: the first tap arms it for one second, and a
 * second tap within that time deletes the file and reloads the list.
 */
package ui.files;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import sytador.app.activities.FilesActivity;

// 删除按钮的点击事件，需再次点击确认
class DeleteClickListener implements View.OnClickListener {

    final FileListAdapter adapter;
    final FileListAdapter.FileViewHolder holder;

    DeleteClickListener(FileListAdapter adapter, FileListAdapter.FileViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // Stopping goes through the play button's own listener, so the player and the row's labels
        // are reset the same way as a manual stop.
        if (holder.playing) {   // 删除如果是正在播放的音频，先停止
            holder.playStopButton.performClick();
            if (holder.timerHandler != null)
                holder.timerHandler.removeCallbacksAndMessages(null);
        }
        if (holder.confirmingDelete) {
            if (holder.timerHandler != null)
                holder.timerHandler.removeCallbacksAndMessages(null);
            // Uses the holder's current position rather than the one at bind time; that same
            // position is then reported as removed after the array has been replaced.
            adapter.files[holder.getAdapterPosition()].delete();
            // 刷新滚动列表展示
            Context context = adapter.context;
            adapter.setFiles(context, FilesActivity.getFiles(context));
            adapter.recyclerView.getAdapter().notifyItemRemoved(holder.getAdapterPosition());
        } else {
            holder.confirmingDelete = true;
            holder.deleteButton.setText(adapter.context.getResources().getString(android.R.string.yes));
            if (holder.timerHandler == null)
                holder.timerHandler = new Handler();
            // 1 秒后取消删除确认状态
            holder.timerHandler.postDelayed(new ResetDeleteRunnable(this), 1000);
        }
    }
}
