// The example: does Adobe AIR's part for one call of an extension's function, and the Android
// system's and Google Play's part from the command line, with Robolectric as the Android host.
// README shows how to run it; the tests call it the same way.
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AirHost {
	/** Every status event that the extension dispatched, as "code level". */
	public final List<String> events = new CopyOnWriteArrayList<String>();
	/** The activity that the call started, if any. */
	public Activity started;

	@Test
	public void run() throws Exception {
		String[] args = System.getProperty("args", "").split(",", -1);
		if (System.getProperty("cert") != null) {
			sign(Files.readAllBytes(Paths.get(System.getProperty("cert"))));
		}
		if (System.getProperty("main") != null) {
			putObb("main." + args[1], Files.readAllBytes(Paths.get(System.getProperty("main"))));
		}
		if (System.getProperty("patch") != null) {
			putObb("patch." + args[5], Files.readAllBytes(Paths.get(System.getProperty("patch"))));
		}
		FREObject result = call(System.getProperty("extension"), System.getProperty("function"), args);
		System.out.println("returned: " + (result == null ? null : result.getAsString()));
		runApp();
		if (started != null) {
			System.out.print("screen:\n" + screen() + (started.isFinishing() ? "(the activity has finished)\n" : ""));
		}
		Files.walk(Environment.getExternalStorageDirectory().toPath()).filter(Files::isRegularFile).forEach(file -> System.out.println("file: " + file));
	}

	/** Loads an extension by its initializer class, creates a context for an activity of the app and calls a function. */
	public FREObject call(String initializer, String function, String... args) throws Exception {
		FREExtension extension = (FREExtension) Class.forName(initializer).getDeclaredConstructor().newInstance();
		extension.initialize();
		FREContext context = extension.createContext("");
		context.setHost(Robolectric.buildActivity(Activity.class).setup().get(), (code, level) -> {
			events.add(code + " " + level);
			System.out.println("status event: " + code + " " + level);
		});
		FREObject[] objects = new FREObject[args.length];
		for (int i = 0; i < args.length; i++) {
			objects[i] = FREObject.newObject(args[i]);
		}
		return context.getFunctions().get(function).call(context, objects);
	}

	/** Starts each activity and service that the app asks for, until the activity finishes or waits on a button. */
	public void runApp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(app).getNextStartedActivity();
			if (intent != null) {
				started = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			}
			intent = shadowOf(app).getNextStartedService();
			if (intent != null) {
				Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent).create().startCommand(0, 1);
			}
			if (started == null || started.isFinishing() || !started.getWindow().getDecorView().getTouchables().isEmpty()) {
				return;
			}
		}
	}

	/** The texts on the started activity's screen, a line each. */
	public String screen() {
		return texts(started.getWindow().getDecorView());
	}

	private static String texts(View view) {
		String text = view instanceof TextView ? ((TextView) view).getText() + "\n" : "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			text += texts(((ViewGroup) view).getChildAt(i));
		}
		return text;
	}

	/** Gives the app a signing certificate, as Android would from its package. */
	public static void sign(byte[] certificate) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] { new Signature(certificate) };
	}

	/** Puts an expansion file in the OBB folder under its name ("main.1"), as Google Play would. */
	public static void putObb(String name, byte[] content) throws Exception {
		String packageName = RuntimeEnvironment.getApplication().getPackageName();
		File folder = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + packageName);
		folder.mkdirs();
		Files.write(new File(folder, name + "." + packageName + ".obb").toPath(), content);
	}
}
