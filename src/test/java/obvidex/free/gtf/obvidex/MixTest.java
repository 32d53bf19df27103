/*
 * Tests Main's mixing and unmixing end to end under Robolectric. The tests write small pictures
 * and data files to external storage and hand them to Main, either through the picker screen or
 * straight through onActivityResult. They then check the files written to the output folder and
 * the dialogs, toasts and result texts that follow. mix() and unmix() run on a worker thread that
 * shows a dialog, so awaitDialog polls for that dialog, and confirm taps 确定 and waits for the
 * thread to end without an exception. Each file within a test needs its own name, because file()
 * appends to whatever is already stored under that name.
 */
package obvidex.free.gtf.obvidex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.leon.lfilepickerlibrary.PickerActivity;
import com.leon.lfilepickerlibrary.utils.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MixTest {
	/**
	 * Short byte runs for which mixing succeeds; the JPG begins with FF D8 and ends with the FF D9
	 * end marker.
	 */
	private static final byte[] JPG = {(byte) 0xFF, (byte) 0xD8, 0x01, 0x02, (byte) 0xFF, (byte) 0xD9};
	private static final byte[] PNG = {(byte) 0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x01, (byte) 0xAE, 0x42, 0x60, (byte) 0x82};
	private static final byte[] DATA = "hello, file".getBytes();
	private Main main;
	private File storage;

	@Before
	public void start() {
		main = Robolectric.buildActivity(Main.class).setup().get();
		storage = Environment.getExternalStorageDirectory();
	}

	private File file(String name, byte[]... parts) throws Exception {
		File file = new File(storage, name);
		for (byte[] part : parts) {
			// CREATE with APPEND writes the parts one after another; a name already on storage
			// gets the new bytes added after its old content.
			Files.write(file.toPath(), part, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		}
		return file;
	}

	private static byte[] join(byte[] first, byte[] second) {
		byte[] both = Arrays.copyOf(first, first.length + second.length);
		System.arraycopy(second, 0, both, first.length, second.length);
		return both;
	}

	private static Intent chosen(File file) {
		// Builds the result intent PickerActivity returns, a one-path list under
		// Constant.RESULT_INFO, so tests can skip the picker screen.
		return new Intent().putStringArrayListExtra(Constant.RESULT_INFO, new ArrayList<>(Arrays.asList(file.getPath())));
	}

	/** Taps a button that opens the picker, taps the file there and hands the picker's result back to Main. */
	private void choose(int button, File file) {
		main.findViewById(button).performClick();
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		// Built from Main's own request, the picker gets the title, filter and colour Main chose,
		// so a filter that hides the file makes getPosition return -1.
		PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, request.intent).setup().get();
		ListView list = picker.getListView();
		int position = ((ArrayAdapter<String>) list.getAdapter()).getPosition(file.getName());
		// Triggers onListItemClick, which stores the path as the picker's result and finishes it;
		// receiveResult then passes that result to Main's onActivityResult.
		list.performItemClick(null, position, position);
		shadowOf(main).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** Waits for the next dialog that mix() or unmix() shows on its worker thread, then runs what that posted. */
	private static AlertDialog awaitDialog(Dialog before) throws InterruptedException {
		// Polls up to 3000 times at 10 ms, about 30 seconds, because the worker thread shows its
		// dialog on its own schedule.
		for (int i = 0; i < 3000; i++) {
			Dialog dialog = ShadowDialog.getLatestDialog();
			// Compares by identity with the dialog seen before the action, so a dialog from an
			// earlier step is not taken for the new one.
			if (dialog != before && dialog != null && dialog.isShowing()) {
				ShadowLooper.idleMainLooper();
				return (AlertDialog) dialog;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no dialog shown");
	}

	/** Taps 确定 on a dialog of mix() or unmix(); the worker thread that showed it then ends without a crash. */
	private static void confirm(AlertDialog dialog) throws InterruptedException {
		// A dialog's handler is bound to the looper of the thread that created it, which here is
		// the worker thread.
		Thread worker = ((Handler) ReflectionHelpers.getField(dialog, "mHandler")).getLooper().getThread();
		// A one-element array lets the lambda record the exception, since a lambda cannot assign
		// to a local variable.
		Throwable[] crash = {null};
		worker.setUncaughtExceptionHandler((thread, e) -> crash[0] = e);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits at most 30 seconds; the isAlive check then fails the test if the thread hangs
		// after the tap.
		worker.join(30000);
		assertFalse(worker.isAlive());
		assertNull(crash[0]);
	}

	private void mix() {
		main.findViewById(R.id.mButton_mix).performClick();
	}

	private String result(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** Types the extension, taps the unmix button and hands the picked picture back to Main. */
	private void unmix(String extension, File picture) {
		((EditText) main.findViewById(R.id.mEditText)).setText(extension);
		main.findViewById(R.id.mButton_UnMix).performClick();
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		// The request must carry UN_MIX so that the result below reaches the unmixing branch of
		// onActivityResult.
		assertEquals(main.UN_MIX, request.requestCode);
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, chosen(picture));
	}

	private AlertDialog unmixDialog(String extension, File picture) throws InterruptedException {
		// Taken before the tap, so awaitDialog waits only for a dialog that this call causes.
		Dialog before = ShadowDialog.getLatestDialog();
		unmix(extension, picture);
		return awaitDialog(before);
	}

	@Test
	public void choosePictureAndFileThroughThePickerThenMixJpg() throws Exception {
		MainTest.pick(main, R.id.nav_mix);
		File picture = file("picture.jpg", JPG);
		File data = file("data.bin", DATA);
		choose(R.id.mButton_choosePIC, picture);
		// Each pick is confirmed by a toast holding the absolute path.
		assertEquals("图片路径：" + picture.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
		choose(R.id.mButton_chooseFile, data);
		assertEquals("文件路径: " + data.getAbsolutePath(), ShadowToast.getTextOfLatestToast());

		mix();
		AlertDialog done = awaitDialog(null);
		assertEquals("完成", shadowOf(done).getTitle().toString());
		// The mixed file holds the picture's bytes followed by the data's, saved as save.jpg in
		// the output folder.
		assertArrayEquals(join(JPG, DATA), Files.readAllBytes(new File(main.MAINPATH, "save.jpg").toPath()));
		assertTrue(result(R.id.mTextView_mixresult).startsWith("成功的把文件合成进图片!"));
		confirm(done);
	}

	@Test
	public void mixPngAndItsErrors() throws Exception {
		MainTest.pick(main, R.id.nav_mix);
		mix();
		// With nothing chosen, mix shows one toast for the missing file and one for the missing
		// picture.
		assertTrue(ShadowToast.showedToast("你还没选择文件呢呀，可啪~"));
		assertTrue(ShadowToast.showedToast("你还没选择图片呢呀，可啪~"));

		// The results go straight to onActivityResult with the FILE and PIC request codes,
		// skipping the picker.
		main.onActivityResult(main.FILE, Activity.RESULT_OK, chosen(file("data.bin", DATA)));
		main.onActivityResult(main.PIC, Activity.RESULT_OK, chosen(file("picture.png", PNG)));
		mix();
		AlertDialog done = awaitDialog(null);
		assertEquals("完成", shadowOf(done).getTitle().toString());
		// A PNG picture yields save.png, so the saved extension follows the picture's type.
		assertArrayEquals(join(PNG, DATA), Files.readAllBytes(new File(main.MAINPATH, "save.png").toPath()));
		confirm(done);

		// A GIF is rejected with an error dialog and the error text in the result view.
		main.onActivityResult(main.PIC, Activity.RESULT_OK, chosen(file("picture.gif", "GIF89a".getBytes())));
		Dialog before = ShadowDialog.getLatestDialog();
		mix();
		AlertDialog error = awaitDialog(before);
		assertEquals("错误", shadowOf(error).getTitle().toString());
		assertTrue(shadowOf(error).getMessage().toString().contains("只支持JPG和PNG格式的图种"));
		assertEquals("出错了，请重试", result(R.id.mTextView_mixresult));
		confirm(error);
	}

	@Test
	public void unmixGivesBackTheAppendedBytesUnderTheTypedExtensionInTheCurrentFolder() throws Exception {
		MainTest.pick(main, R.id.nav_unmix);
		AlertDialog done = unmixDialog("txt", file("mixed.jpg", JPG, DATA));
		assertEquals("完成", shadowOf(done).getTitle().toString());
		// The extracted file is named after the typed extension, is saved in the current output
		// folder, and holds only the bytes after the picture.
		assertArrayEquals(DATA, Files.readAllBytes(new File(main.MAINPATH, "分解出的文件.txt").toPath()));
		assertTrue(result(R.id.mTextView_unmixresult).startsWith("提取完成"));
		confirm(done);

		// A camera JPEG: its EXIF segment holds a thumbnail with its own end marker FF D9.
		byte[] camera = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE1, 0x00, 0x08, (byte) 0xFF, (byte) 0xD8, 0x01, 0x02,
			(byte) 0xFF, (byte) 0xD9, (byte) 0xFF, (byte) 0xDA, 0x00, 0x02, 0x03, (byte) 0xFF, (byte) 0xD9};
		// The result still equals DATA, so the thumbnail's earlier FF D9 is not taken as the
		// picture's end.
		done = unmixDialog("txt", file("camera.jpg", camera, DATA));
		assertArrayEquals(DATA, Files.readAllBytes(new File(main.MAINPATH, "分解出的文件.txt").toPath()));
		confirm(done);

		File folder = new File(storage, "out");
		// From here on the output folder is storage/out, so later extractions land there.
		MainTest.setOutputFolder(main, folder.getPath());

		byte[] zip = {0x50, 0x4B, 0x03, 0x04, 0x00, 0x00};
		done = unmixDialog("zip", file("mixed.png", PNG, zip));
		assertArrayEquals(zip, Files.readAllBytes(new File(folder, "分解出的文件.zip").toPath()));
		confirm(done);

		// An empty extension still extracts, after a reminder toast, to a name that ends in a bare
		// dot.
		done = unmixDialog("", file("mixed2.png", PNG, zip));
		assertTrue(ShadowToast.showedToast("你没输入拓展名哟，记得一会手动加上：)"));
		assertArrayEquals(zip, Files.readAllBytes(new File(folder, "分解出的文件.").toPath()));
		confirm(done);
	}

	@Test
	public void unmixRejectsWhatHoldsNoAppendedFile() throws Exception {
		MainTest.pick(main, R.id.nav_unmix);
		// Four inputs matched with errors by index: a plain JPG, a plain PNG, data that is no
		// picture, and a JPG start with no end marker.
		byte[][] pictures = {JPG, PNG, DATA, {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, 5, 6, 7}};
		String[] errors = {"这不是图种，只是个普通的JPG图片！", "这不是图种，只是个普通的PNG图片！", "只支持JPG和PNG格式的图种", "没有找到图片二进制结束标志"};
		for (int i = 0; i < pictures.length; i++) {
			AlertDialog error = unmixDialog("txt", file("picture" + i, pictures[i]));
			assertEquals("错误", shadowOf(error).getTitle().toString());
			assertTrue(shadowOf(error).getMessage().toString().contains(errors[i]));
			assertEquals("出错，请重试", result(R.id.mTextView_unmixresult));
			((TextView) main.findViewById(R.id.mTextView_unmixresult)).setText("");
			confirm(error);
		}

		// A start and an end marker with nothing between them lead to a toast instead of a dialog,
		// so the loop below polls for the toast while idling the main looper so that it gets
		// shown.
		unmix("txt", file("tiny.jpg", new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9}));
		for (int i = 0; i < 3000 && !ShadowToast.showedToast("文件有问题，换个姿势选择吧：)"); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(ShadowToast.showedToast("文件有问题，换个姿势选择吧：)"));
		// length() is also 0 for a missing file, so this holds whether no file or an empty one was
		// written.
		assertFalse(new File(main.MAINPATH, "分解出的文件.txt").length() > 0);
	}
}
