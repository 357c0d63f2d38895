/*
 * Tests the recordings list. Setup writes two small files into the folder StorageHelper picks and
 * registers fake durations for them with Robolectric's media shadows. It then reaches
 * FilesActivity by tapping the files button on MainActivity. The tests tap row views and advance
 * main-looper time.
 */
package sytador.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import storage.StorageHelper;
import sytador.app.R;
import ui.files.FileListAdapter;

@RunWith(RobolectricTestRunner.class)
public class FilesActivityTest {

    final Context app = RuntimeEnvironment.getApplication();
    File folder;
    ActivityController<FilesActivity> controller;
    FilesActivity files;
    RecyclerView list;

    /**
     * The file's bytes are only its name. The player and metadata shadows are told the duration
     * for that file's data source, so the app reads millis from them, with no preparation delay.
     */
    void recording(String name, int millis, long modified) throws IOException {
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(name.getBytes());
        }
        file.setLastModified(modified);
        DataSource source = DataSource.toDataSource(app, Uri.fromFile(file));
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(millis, 0));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
    }

    @Before
    public void startFromTheMainScreen() throws IOException {
        folder = StorageHelper.getStorageDirectory(app);
        folder.mkdirs();
        // old.aac lasts 3 s and new.aac 5 s, and new.aac has the later modification time.
        recording("old.aac", 3000, 1_000_000_000_000L);
        recording("new.aac", 5000, 2_000_000_000_000L);
        // With consent stored, MainActivity opens no disclaimer, so the next started activity is
        // the one from the files button.
        app.getSharedPreferences("sytador", Context.MODE_PRIVATE).edit().putBoolean("disclaimerConsent", true).commit();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.btFiles).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        controller = Robolectric.buildActivity(FilesActivity.class, intent).setup();
        files = controller.get();
        list = files.findViewById(R.id.rvFiles);
        // Lets posted work finish so the rows are bound before the tests look them up.
        idle(0);
    }

    void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    String text(int row, int id) {
        return text(list.findViewHolderForAdapterPosition(row), id);
    }

    String text(RecyclerView.ViewHolder holder, int id) {
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    View view(int row, int id) {
        return list.findViewHolderForAdapterPosition(row).itemView.findViewById(id);
    }

    @Test
    public void listsNewestFirst() {
        // The newest file comes first, and its 5000 ms shows as 00:05.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("new.aac", text(0, R.id.tvFileName));
        assertEquals("old.aac", text(1, R.id.tvFileName));
        assertEquals("00:05", text(0, R.id.tvDuration));
    }

    @Test
    public void playCountsDownAndOneRowPlaysAtATime() {
        view(0, R.id.btPlayStop).performClick();
        assertEquals(app.getString(R.string.stop), text(0, R.id.btPlayStop));
        assertEquals(View.VISIBLE, view(0, R.id.sbMedia).getVisibility());
        // Two seconds into playback, the 5 s recording shows the time left, 00:03.
        idle(2000);
        assertEquals("00:03", text(0, R.id.tvDuration));

        // Starting the second row stops the first, which gets back its play label, its full 00:05
        // and a hidden seek bar.
        view(1, R.id.btPlayStop).performClick();
        idle(0);
        assertEquals(app.getString(R.string.stop), text(1, R.id.btPlayStop));
        assertEquals(app.getString(R.string.play), text(0, R.id.btPlayStop));
        assertEquals("00:05", text(0, R.id.tvDuration));
        assertEquals(View.GONE, view(0, R.id.sbMedia).getVisibility());

        // Stopping a row shows its whole length again, 00:03 for old.aac.
        view(1, R.id.btPlayStop).performClick();
        assertEquals(app.getString(R.string.play), text(1, R.id.btPlayStop));
        assertEquals("00:03", text(1, R.id.tvDuration));
        assertEquals(View.GONE, view(1, R.id.sbMedia).getVisibility());
    }

    @Test
    public void renameSanitisesAndNeverOverwrites() {
        view(0, R.id.cbEdit).performClick();
        EditText edit = (EditText) view(0, R.id.etFileName);
        // The edit field starts with the name without its extension.
        assertEquals("new", edit.getText().toString());
        // A space becomes an underscore and the typed extension gives way to .aac, so a b.mp3 is
        // saved as a_b.aac.
        edit.setText("a b.mp3");
        view(0, R.id.btOk).performClick();
        idle(0);
        assertTrue(new File(folder, "a_b.aac").exists());
        assertFalse(new File(folder, "new.aac").exists());

        // Renaming old.aac to a name that is already taken leaves it under its old name.
        view(1, R.id.cbEdit).performClick();
        ((EditText) view(1, R.id.etFileName)).setText("a_b");
        view(1, R.id.btOk).performClick();
        assertTrue(new File(folder, "old.aac").exists());
    }

    @Test
    public void deleteNeedsASecondTapWithinASecond() {
        // The first tap only turns the button into a yes; after 1000 ms it reverts and the file
        // stays.
        view(1, R.id.btDelete).performClick();
        assertEquals(app.getString(android.R.string.yes), text(1, R.id.btDelete));
        idle(1000);
        assertEquals(app.getString(R.string.delete), text(1, R.id.btDelete));
        assertTrue(new File(folder, "old.aac").exists());

        // Two taps inside that second delete the file and drop its row.
        view(0, R.id.btDelete).performClick();
        view(0, R.id.btDelete).performClick();
        idle(0);
        assertFalse(new File(folder, "new.aac").exists());
        assertEquals(1, list.getAdapter().getItemCount());

        // The row that moved up renames its own file.
        view(0, R.id.cbEdit).performClick();
        ((EditText) view(0, R.id.etFileName)).setText("kept");
        view(0, R.id.btOk).performClick();
        assertTrue(new File(folder, "kept.aac").exists());
    }

    @Test
    public void okStopsAndReleasesThePlayer() {
        view(0, R.id.btPlayStop).performClick();
        FileListAdapter adapter = (FileListAdapter) list.getAdapter();
        assertTrue(adapter.player.isPlaying());
        files.okButton.performClick();
        assertTrue(FileListAdapter.stopped);
        // END is the released state, so OK both stops and releases the player before the activity
        // finishes.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(adapter.player).getState());
        assertTrue(files.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void backReleasesThePlayerToo() {
        view(0, R.id.btPlayStop).performClick();
        // Back followed by the full teardown leaves the player released as well.
        files.onBackPressed();
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(((FileListAdapter) list.getAdapter()).player).getState());
    }

    @Test
    public void aRecycledRowShowsOnlyItsOwnFile() throws IOException {
        // An empty file with no registered media info and the latest date sorts to row 0 and shows
        // no duration.
        File unreadableFile = new File(folder, "bad.aac");
        unreadableFile.createNewFile();
        unreadableFile.setLastModified(3_000_000_000_000L);
        files.loadFiles();
        idle(0);
        RecyclerView.ViewHolder unreadable = list.findViewHolderForAdapterPosition(0);
        RecyclerView.ViewHolder playing = list.findViewHolderForAdapterPosition(1);
        RecyclerView.ViewHolder renaming = list.findViewHolderForAdapterPosition(2);
        assertEquals(View.GONE, view(0, R.id.tvDuration).getVisibility());
        view(1, R.id.btPlayStop).performClick();
        view(2, R.id.cbEdit).performClick();

        RecyclerView.Adapter adapter = list.getAdapter();
        // Binding each holder to another position copies recycling: the unreadable row's holder
        // gets new.aac, the playing one gets old.aac and the renaming one gets bad.aac.
        adapter.bindViewHolder(unreadable, 1);
        adapter.bindViewHolder(playing, 2);
        adapter.bindViewHolder(renaming, 0);
        // A second of looper time lets any countdown left over from the playing row run before the
        // checks.
        idle(1000);
        // Each holder must now show only its new file's state: a duration again, play with 00:03,
        // and the name, buttons and edit box visible again.
        assertEquals(View.VISIBLE, unreadable.itemView.findViewById(R.id.tvDuration).getVisibility());
        assertEquals(app.getString(R.string.play), text(playing, R.id.btPlayStop));
        assertEquals("00:03", text(playing, R.id.tvDuration));
        assertEquals(View.VISIBLE, renaming.itemView.findViewById(R.id.tvFileName).getVisibility());
        assertEquals(View.VISIBLE, renaming.itemView.findViewById(R.id.llButtons).getVisibility());
        assertEquals(View.VISIBLE, renaming.itemView.findViewById(R.id.cbEdit).getVisibility());
    }
}
