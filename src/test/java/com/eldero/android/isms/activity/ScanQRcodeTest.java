/*
 * Feeds QR codes to the scanner in two ways and checks what it does with the text it reads. Codes
 * are built by code() and drawn with zxing's writer. showToCamera pushes NV21 preview frames
 * through the shadow camera of the capture activity, and pickPhoto writes a PNG and returns it as
 * the result of the photo chooser. Each drawing is tried with every mask pattern in turn because
 * some drawings are misread. After a read the tests look at the next started activity, the stored
 * site and categories, the portal's log and the toasts.
 */
package com.eldero.android.isms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;

import com.eldero.PortalTestBase;
import com.eldero.android.sdfwn.activity.R;
import com.eldero.model.entity.SiteEntity;
import com.eldero.model.service.CategoryService;
import com.eldero.model.service.HeartbeatService;
import com.eldero.model.service.SiteService;
import com.eldero.util.Constants;
import com.eldero.util.googleQRCode.MipcaActivityCapture;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

public class ScanQRcodeTest extends PortalTestBase {

	/** The text of a site's QR code: Base64 of the fields joined with '|'. */
	public static String code(String... fields) {
		// Example: fields "u", "", "lisi" join to "u||lisi", so empty fields keep their place; the
		// bytes are UTF-8 and encoded with the standard Base64 alphabet and padding.
		return Base64.getEncoder().encodeToString(String.join("|", fields).getBytes(StandardCharsets.UTF_8));
	}

	public static ScanQRcode scanner(String from) {
		// The from extra decides where the scanner goes when it finishes, as the tests below show
		// for "QRHome" and "categoryManage".
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanQRcode.class).putExtra("from", from);
		return Robolectric.buildActivity(ScanQRcode.class, intent).setup().get();
	}

	/** The code drawn with mask pattern mask; about one in a hundred codes is misread with zxing's own choice. */
	private static BitMatrix qr(String text, int size, int mask) throws Exception {
		Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
		// QR_MASK_PATTERN takes one of the eight masks, 0 to 7, that the QR standard defines; the
		// writer returns a size by size matrix.
		hints.put(EncodeHintType.QR_MASK_PATTERN, mask);
		return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
	}

	/**
	 * Shows the code to the camera: 640x480 NV21 preview frames with the code in the middle, drawn
	 * with each mask pattern in turn until one is read and the camera closes.
	 */
	public static void showToCamera(MipcaActivityCapture scan, String text) throws Exception {
		// The camera is read by reflection from the private field of MipcaActivityCapture. Null
		// there is taken to mean the scanner has read a code and closed the camera, which ends the
		// loop.
		Field camera = MipcaActivityCapture.class.getDeclaredField("camera");
		camera.setAccessible(true);
		for (int mask = 0; mask < 8 && camera.get(scan) != null; mask++) {
			BitMatrix qr = qr(text, 400, mask);
			// An NV21 frame is a full 640x480 luminance plane followed by half as many chroma
			// bytes, 460800 in all; 128 makes the chroma neutral so only luminance carries the
			// code.
			byte[] nv21 = new byte[640 * 480 * 3 / 2];
			Arrays.fill(nv21, (byte) 128);
			for (int y = 0; y < 480; y++) {
				for (int x = 0; x < 640; x++) {
					// The 400 by 400 code sits at x 120 to 519 and y 40 to 439, which centres it
					// because (640 - 400) / 2 is 120 and (480 - 400) / 2 is 40; dark modules are 0
					// and the rest 255.
					boolean dark = x >= 120 && x < 520 && y >= 40 && y < 440 && qr.get(x - 120, y - 40);
					nv21[y * 640 + x] = (byte) (dark ? 0 : 255);
				}
			}
			// A frame is delivered only while the camera is still open, so no further masks are
			// drawn once one is read.
			shadowOf((Camera) camera.get(scan)).invokePreviewCallback(nv21);
		}
	}

	/** Picks a PNG of the code (or a blank picture for null) through the 相册 button. */
	static void pickPhoto(Activity scan, String text) throws Exception {
		Bitmap png = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		png.eraseColor(0xffffffff);
		// With null text the loop is skipped and the blank white picture is picked; otherwise each
		// mask is drawn on a cleared picture and checked with zxing's reader before use.
		for (int mask = 0; text != null && mask < 8; mask++) {
			BitMatrix qr = qr(text, 300, mask);
			png.eraseColor(0xffffffff);
			for (int y = 0; y < 300; y++) {
				for (int x = 0; x < 300; x++) {
					if (qr.get(x, y)) {
						png.setPixel(x, y, 0xff000000);
					}
				}
			}
			int[] pixels = new int[300 * 300];
			png.getPixels(pixels, 0, 300, 0, 0, 300, 300);
			try {
				new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(300, 300, pixels))),
						Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE));
				// The first mask that reads back stays in png; if none does, the last one drawn is
				// picked anyway.
				break;
			} catch (ReaderException e) {
				// a picture that a reader misreads is not the one to pick: draw it with the next mask
			}
		}
		File file = File.createTempFile("qrcode", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			png.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		scan.findViewById(R.id.photo).performClick();
		// The photo button starts a chooser for a result, and the same intent is also queued as a
		// started activity; taking it off here leaves next() to see only what the scanner starts
		// afterwards.
		Intent chooser = shadowOf(scan).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		shadowOf(scan).getNextStartedActivity();
		// The chooser's result carries the PNG's file URI and is delivered as RESULT_OK for the
		// chooser's request.
		shadowOf(scan).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	private static String next(Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		// Null when nothing was started, which the tests use to show the scanner only finished.
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void aCodeShownToTheCameraRegistersTheSiteAndOpensHome() throws Exception {
		ScanQRcode scan = scanner("QRHome");
		// Three fields with an empty security code and the name "lisi"; after the read, the site,
		// two categories, the activation's uname and the "qrcode" preference all carry it, and
		// HeartbeatService is started.
		showToCamera(scan, code(portal.url(), "", "lisi"));
		Context app = RuntimeEnvironment.getApplication();
		waitFor(() -> scan.isFinishing());
		assertEquals(IsmsHome.class.getName(), next(scan));
		SiteEntity site = new SiteService(app).getSiteInfo().get(0);
		assertEquals("s1", site.getSuuid());
		assertEquals("lisi", site.getName());
		assertEquals(2, new CategoryService(app).getAllCategoryInfo().size());
		assertEquals("lisi", portal.activations().get(0).get("uname"));
		assertEquals("lisi", app.getSharedPreferences("qrcode", 0).getString("name", ""));
		assertEquals(HeartbeatService.class.getName(), shadowOf(scan).getNextStartedService().getComponent().getClassName());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPickedPhotoFromCategoryManageRegistersTheSiteAndReturns() throws Exception {
		// Six fields from categoryManage, with the portal expecting "sc6"; the scanner finishes
		// without starting anything and the stored site keeps that code.
		writePortal(PORTAL.replace("\"securitycode\":\"\"", "\"securitycode\":\"sc6\""));
		ScanQRcode scan = scanner("categoryManage");
		pickPhoto(scan, code(portal.url(), "sc6", "wang", "x", Constants.accessid, "1"));
		waitFor(() -> scan.isFinishing());
		assertNull(next(scan));
		Context app = RuntimeEnvironment.getApplication();
		assertEquals("sc6", new SiteService(app).getSiteInfo().get(0).getSecuritycode());
		assertEquals(2, new CategoryService(app).getAllCategoryInfo().size());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void anUnreadablePhotoShowsTheErrorAndGoesBackToQRHome() throws Exception {
		ScanQRcode scan = scanner("QRHome");
		pickPhoto(scan, null);
		// With nothing read, the QR_error toast shows and the scanner goes back to QRHome.
		assertEquals(scan.getString(R.string.QR_error), ShadowToast.getTextOfLatestToast());
		assertTrue(scan.isFinishing());
		assertEquals(QRHome.class.getName(), next(scan));
	}

	@Test
	public void anotherAccessIdShowsItsToastAndSendsNothing() throws Exception {
		ScanQRcode scan = scanner("QRHome");
		// A six-field and an eight-field code that carry "other" instead of the access id each
		// bring a toast, start nothing and send no request to the portal.
		showToCamera(scan, code(portal.url(), "", "", "x", "other", "1"));
		assertEquals("未正确扫描", ShadowToast.getTextOfLatestToast());
		ScanQRcode scan8 = scanner("QRHome");
		showToCamera(scan8, code(portal.url(), "n", "", "G1", "10", "", "other", "2"));
		assertEquals(2, ShadowToast.shownToastCount());
		assertNull(next(scan8));
		assertTrue(portal.requests().isEmpty());
	}

	@Test
	public void aWrongSecurityCodeShowsTheServersError() throws Exception {
		ScanQRcode scan = scanner("QRHome");
		// A security code the portal does not expect brings its error text as a toast and sends
		// the scanner back to QRHome.
		showToCamera(scan, code(portal.url(), "bad", "lisi"));
		waitFor(() -> scan.isFinishing());
		assertEquals("安全码错误", ShadowToast.getTextOfLatestToast());
		assertEquals(QRHome.class.getName(), next(scan));
	}

	@Test
	public void backFromQRHomeGoesBackToQRHome() {
		ScanQRcode scan = scanner("QRHome");
		scan.findViewById(R.id.back_btn).performClick();
		assertTrue(scan.isFinishing());
		assertEquals(QRHome.class.getName(), next(scan));
	}
}
