/*
 * Shows audio files as RecyclerView rows with play/stop, a seek bar, a second-by-second countdown,
 * rename and two-tap delete. All rows share one MediaPlayer; playingHolder names the row that owns
 * it, and resetOtherItems returns every other visible row to idle. The click listeners and
 * runnables in this package read and write adapter and holder fields directly. setFiles must
 * supply the array before rows bind, and a rename or delete reloads it from
 * FilesActivity.getFiles.
 */
package ui.files;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.Locale;

import sytador.app.R;
import sytador.app.activities.FilesActivity;

public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.FileViewHolder> {

    /**
     * Shared by every adapter. While it is true, the countdown and ProgressRunnable stop
     * rescheduling themselves, and setFiles sets it back to false.
     */
    public static boolean stopped = false;
    Context context = null;
    /**
     * Indexed by adapter position; null yields an empty list.
     */
    File[] files;
    public MediaPlayer player = new MediaPlayer();
    boolean prepared = false;
    /**
     * Highest seek bar percent shown so far. The value -1 makes the next progress tick always
     * apply, which is needed after a start or a backward seek.
     */
    int playingPosition = -1;
    /**
     * The row that currently owns the player, or null; resetOtherItems spares it.
     */
    FileViewHolder playingHolder;
    RecyclerView recyclerView;  // 点击播放时遍历视图所需要的
    private SharedPreferences preferences = null;

    /**
     * Keeps the RecyclerView for walking the visible rows and for removal notices, and hooks
     * playback completion on the shared player.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                player.stop();
                FileListAdapter.this.player.reset();
                if (playingHolder != null) {
                    playingHolder.playStopButton.setText(context.getResources().getString(R.string.play));
                    playingHolder.timerHandler.removeCallbacksAndMessages(null);
                    playingHolder.progressHandler.removeCallbacksAndMessages(null);
                    playingHolder.seekBar.setVisibility(View.GONE);
                    playingHolder.seekBar.setProgress(0);
                }
                // 播放结束，清除当前播放项并重置其他项
                playingHolder = null;
                // playingHolder is null by now, so this call also clears the finished row's
                // playing flag and makes it rebind with the play label.
                resetOtherItems();
            }
        });
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                prepared = true;
            }
        });
    }

    /**
     * Walks only the rows currently attached to the RecyclerView. Each row marked playing that is
     * not playingHolder has its flag cleared, both handlers cancelled and its full duration
     * restored, and is then rebound; binding with playing false sets its play label and hides its
     * seek bar.
     */
    final void resetOtherItems() {
        int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = recyclerView.getChildAt(i);
            FileViewHolder holder = (FileViewHolder) recyclerView.getChildViewHolder(view);   // 获取对应的viewHolder实例
            if (holder != playingHolder && holder.playing) {
                holder.playing = false;
                holder.timerHandler.removeCallbacksAndMessages(null);
                holder.progressHandler.removeCallbacksAndMessages(null);
                holder.durationText.setText(String.format(Locale.getDefault(), "%s",
                        formatDuration(holder.durationSeconds)));
                recyclerView.getAdapter().notifyItemChanged(holder.getAdapterPosition());  // 刷新该项
            }
        }
    }

    /**
     * Minutes are not capped: 125 gives 02:05 and 3725 gives 62:05. A negative value such as -1
     * gives 00:00, since -1 / 60 is 0 in Java and the seconds are clamped.
     */
    public String formatDuration(int duration) {
        return String.format(Locale.getDefault(), "%02d:%02d",
                duration / 60,
                Math.max(0, duration) % 60);
    }

    /**
     * Runs for new rows and after each notifyItemChanged. It reads the file's duration
     * synchronously, resets the row's visible state and replaces every listener so each one
     * captures this holder.
     */
    @Override
    public void onBindViewHolder(final FileViewHolder holder, final int position) {
        holder.fileName.setText(files[position].getName());
        // A recycled holder may still play another row's file; it stops first, as before a rename,
        // and the stop sets the play label.
        if (holder.playing)
            holder.playStopButton.performClick();
        else
            holder.playStopButton.setText(context.getResources().getString(R.string.play));

        // Only user drags seek. A percent becomes milliseconds, so 50 on an 8000 ms file seeks to
        // 4000 ms, and the countdown then restarts from the new position.
        holder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    playingPosition = -1;
                    player.seekTo((int) (progress / 100.0f * holder.durationMillis));
                    if (playingHolder != null)
                        startProgressUpdates(playingHolder);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Any failure, such as a missing file, leaves the duration at 0; a null or non-numeric
        // duration string makes parseInt throw and is handled the same way.
        Uri uri = Uri.fromFile(files[position]);
        int duration = 0;
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(context.getApplicationContext(), uri);
            String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            try {
                duration = Integer.parseInt(durationStr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } catch (RuntimeException e) {  /* 例如文件不存在 */
            e.printStackTrace();
        } finally {
            try {
                mmr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        holder.durationText.setVisibility(duration == 0 ? View.GONE : View.VISIBLE);   // 无法获取时长时隐藏

        holder.durationMillis = duration;
        // A partial second counts as a whole one, so 2300 ms shows as 3 seconds, that is 00:03.
        holder.durationSeconds = (int) Math.ceil(duration / 1000.0f);   /* 向上取整 */

        // 每次绑定都需要重置状态，否则位置和 viewHolder 的状态不对应
        holder.leaveEditMode();
        holder.seekBar.setVisibility(View.GONE);
        holder.seekBar.setProgress(0);
        holder.durationText.setText(String.format(Locale.getDefault(), "%s",
                formatDuration(holder.durationSeconds)));

        // The checkbox acts as an edit button: only the checked state is handled, and the box is
        // unchecked at the end so the next tap checks it again.
        holder.editCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.editCheckBox.isChecked()) {
                    // 正在播放时先停止
                    if (holder.playing)
                        holder.playStopButton.performClick();

                    holder.fileName.setVisibility(View.GONE);
                    holder.fileNameEdit.setText("");
                    holder.fileNameEdit.append(holder.fileName.getText().toString().replace(".aac", ""));
                    ((InputMethodManager) context.getSystemService(
                            Context.INPUT_METHOD_SERVICE)).showSoftInput(holder.fileNameEdit, InputMethodManager.SHOW_FORCED);
                    holder.fileNameEdit.requestFocus();
                    holder.fileNameEdit.setVisibility(View.VISIBLE);
                    holder.buttonLayout.setVisibility(View.GONE);
                    holder.editCheckBox.setVisibility(View.GONE);
                    holder.editLayout.setVisibility(View.VISIBLE);  /* 显示确认和取消重命名按钮 */
                    holder.editCheckBox.setChecked(false);
                }
            }
        });
        // Renames the file to the sanitized typed name plus .aac in the same directory, so "my
        // song.mp3" becomes "my song" and then my_song.aac; an existing target leaves the file as
        // it is.
        holder.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.leaveEditMode();
                // The typed text shows at once, but the final rebind replaces it with the name at
                // this position in the reloaded array, so a skipped rename shows the old name
                // again.
                holder.fileName.setText(holder.fileNameEdit.getText().toString());
                // The holder's current position, since rows move up when an earlier one is deleted.
                File directory = files[holder.getAdapterPosition()].getAbsoluteFile().getParentFile();
                String name = holder.fileNameEdit.getText().toString().replace(".aac", "")
                        .replace(".mp3", "").replace(".mp4", "");   // 去掉扩展名
                name = sanitizeFileName(name);   // 对将要使用的文件名进行过滤
                if (directory.exists()) {
                    File oldFile = new File(directory, files[holder.getAdapterPosition()].getName());
                    // 最终对应结果 name.aac
                    File newFile = new File(directory, String.format(Locale.getDefault(), "%s.aac", name));
                    // 目标文件已存在时不重命名
                    if (oldFile.exists() && !newFile.exists()) {
                        oldFile.renameTo(newFile);
                    }
                }
                setFiles(context, FilesActivity.getFiles(context)); // 刷新列表
                notifyItemChanged(holder.getAdapterPosition());  // 单独刷新该项
            }
        });
        holder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.leaveEditMode();
            }
        });

        holder.playStopButton.setOnClickListener(new PlayClickListener(this, holder));

        holder.deleteButton.setOnClickListener(new DeleteClickListener(this, holder));
    }

    /**
     * Shows the remaining time rounded up, then ticks at the next whole-second boundary and every
     * second after, ending at -1, which displays as 00:00. For example, an 8000 ms file at 5700 ms
     * leaves 2300 ms: 00:03 now, 00:02 after 300 ms, then 00:01, 00:00 and 00:00. The row's
     * timerHandler must exist, and any earlier countdown is cancelled so a seek does not run two
     * at once.
     */
    public void startProgressUpdates(FileViewHolder holder) {
        // 距离下一个整秒的时间
        int delay = (holder.durationMillis - player.getCurrentPosition()) % 1000;
        // 剩余秒数，向上取整
        int intervalDuration = (int) Math.ceil(
                (holder.durationMillis - player.getCurrentPosition()) / 1000.0f);
        holder.durationText.setText(String.format(Locale.getDefault(), "%s",
                formatDuration(intervalDuration)));
        holder.timerHandler.removeCallbacksAndMessages(null);
        holder.timerHandler.postDelayed(new Runnable() {
            int remaining = intervalDuration;

            @Override
            public void run() {
                if (stopped)   /* 退出就停止 */
                    return;
                remaining--;
                holder.durationText.setText(String.format(Locale.getDefault(), "%s",
                        formatDuration(remaining)));
                // 倒数到 -1 为止
                if (remaining >= 0)
                    holder.timerHandler.postDelayed(this, 1000);
            }
        }, delay);
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_files, parent, false);
        return new FileViewHolder(itemView);
    }

    /**
     * Each character outside the pattern's class, such as a space or a non-ASCII letter, becomes
     * one underscore, so "my song" gives "my_song".
     */
    public String sanitizeFileName(String name) {
        return name.replaceAll("[^a-zA-Z0-9-_\\.]", "_");
    }

    /**
     * Swaps in the array without any notify call, so callers must notify the RecyclerView
     * themselves; it also clears stopped so the timers may run again.
     */
    public void setFiles(Context context, File[] files) {
        this.files = files;
        this.context = context;
        stopped = false;
    }

    @Override
    public int getItemCount() {
        return files != null ? files.length : 0;
    }

    /**
     * An inner class, so its constructor writes the adapter's context. playing and
     * confirmingDelete are per-row state shared with the click listeners.
     */
    public class FileViewHolder extends RecyclerView.ViewHolder {
        TextView fileName;
        TextView durationText;
        EditText fileNameEdit;
        Button playStopButton;
        Button deleteButton;
        Button okButton;
        Button cancelButton;
        boolean confirmingDelete = false;
        boolean playing;
        LinearLayout buttonLayout;
        LinearLayout editLayout;
        SeekBar seekBar;
        CheckBox editCheckBox;
        /**
         * Runs both the countdown text and the delete-confirm reset; it is created by the first
         * play or delete tap.
         */
        Handler timerHandler;
        Handler progressHandler;
        int durationSeconds;
        int durationMillis;

        public FileViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            fileName = itemView.findViewById(R.id.tvFileName);
            fileNameEdit = itemView.findViewById(R.id.etFileName);
            editCheckBox = itemView.findViewById(R.id.cbEdit);
            durationText = itemView.findViewById(R.id.tvDuration);
            playStopButton = itemView.findViewById(R.id.btPlayStop);
            deleteButton = itemView.findViewById(R.id.btDelete);
            buttonLayout = itemView.findViewById(R.id.llButtons);
            editLayout = itemView.findViewById(R.id.llButtonsEdit);
            okButton = itemView.findViewById(R.id.btOk);
            cancelButton = itemView.findViewById(R.id.btCancel);
            seekBar = itemView.findViewById(R.id.sbMedia);
        }

        /**
         * Shows the name, the row's buttons and its edit box again, and hides the rename field
         * with its OK and cancel buttons.
         */
        void leaveEditMode() {
            buttonLayout.setVisibility(View.VISIBLE);
            editLayout.setVisibility(View.GONE);
            fileNameEdit.setVisibility(View.GONE);
            fileName.setVisibility(View.VISIBLE);
            editCheckBox.setVisibility(View.VISIBLE);
        }
    }

}
