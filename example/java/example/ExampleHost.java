/*
 * Drives a plug-in or the call module from a JSON script under Robolectric and prints what comes
 * back. runPage builds the host activity first. For each step it either advances the main looper's
 * clock, or fills in directory placeholders and dispatches on the part before the dot:
 * CallKitAPIModule goes to callModule, any other name goes to callPlugin. After every step the
 * looper is drained and startedActivities builds each page the code launched, so those pages run
 * too. describe turns every printed payload into one line.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.PandoraEntryActivity;
import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.uts.UTSArray;
import io.dcloud.uts.UTSCallback;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the host: creates the host activity, then runs the steps of a page file (-Dpage=...).
 * A step is {"call":"ccFs.readdir","options":{...}} for a plug-in, {"call":"CallKitAPIModule.login",
 * "options":{...}} for the call module, or {"wait":1500}. In option strings $CACHE and $FILES stand
 * for the app's cache and files dirs. It prints every callback payload, global event and started
 * activity, one line each.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
  /**
   * Set once in runPage before any step runs; fill reads its application context and callModule
   * wraps it in the module's instance.
   */
  private Activity host;
  /**
   * Created on the first CallKitAPIModule step and then reused, so later steps share its state and
   * its global event listener.
   */
  private UniModule module;

  @Test
  public void runPage() throws Exception {
    // The user has granted the microphone and camera, so the call page places its call at once.
    shadowOf(RuntimeEnvironment.getApplication())
        .grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
    // setup() takes the activity through create, start and resume, so it is live before any step
    // touches it.
    host = Robolectric.buildActivity(PandoraEntryActivity.class).setup().get();
    // Without -Dpage the sample page is read; the path is resolved against the working directory.
    String page = System.getProperty("page", "example/sample-page.json");
    // The page must be a JSON array of step objects; each item is cast to JSONObject below, so a
    // non-object item throws ClassCastException.
    JSONArray steps = JSON.parseArray(new String(Files.readAllBytes(Paths.get(page)), "UTF-8"));
    for (Object item : steps) {
      JSONObject step = (JSONObject) item;
      // A wait step only advances the main looper's clock; {"wait":1500} runs whatever was posted
      // to fall due within 1.5 s.
      if (step.containsKey("wait")) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step.getLongValue("wait")));
      } else {
        String call = step.getString("call");
        JSONObject options = step.getJSONObject("options");
        // Options are serialized, placeholders are replaced in the text, then the text is parsed
        // back, so $CACHE also works inside nested strings; missing options become an empty
        // object.
        JSONObject filled = JSON.parseObject(fill(options == null ? "{}" : options.toJSONString()));
        System.out.println("> " + call + " " + filled);
        // Only the first two dot-separated parts are used: "ccFs.readdir" gives plugin ccFs and
        // function readdir.
        String[] names = call.split("\\.");
        if (names[0].equals("CallKitAPIModule")) {
          callModule(names[1], filled);
        } else {
          callPlugin(names[0], names[1], filled);
        }
      }
      // Drains what the call posted to the main thread before collecting started activities, so a
      // step's output prints before the next step begins.
      shadowOf(Looper.getMainLooper()).idle();
      startedActivities();
    }
  }

  /**
   * Plain text replacement: "$CACHE/a.txt" becomes the cache dir's absolute path followed by
   * "/a.txt". host must already exist.
   */
  private String fill(String text) {
    Context context = host.getApplicationContext();
    return text.replace("$CACHE", context.getCacheDir().getAbsolutePath())
        .replace("$FILES", context.getFilesDir().getAbsolutePath());
  }

  /** The plug-in's xxxByJs entry, its options object filled from the JSON and its callbacks printing. */
  private void callPlugin(String plugin, String function, JSONObject json) throws Exception {
    // The entries are invoked with a null target below, so they must be static methods of this
    // class.
    Class<?> index = Class.forName("uts.sdk.modules." + plugin + ".IndexKt");
    Method entry = null;
    // If several public methods carry the name <function>ByJs, the last one getMethods returns is
    // kept.
    for (Method method : index.getMethods()) {
      if (method.getName().equals(function + "ByJs")) {
        entry = method;
      }
    }
    // A no-argument entry is called directly and its return value is printed; the page's options
    // are ignored.
    if (entry.getParameterCount() == 0) {
      System.out.println(plugin + "." + function + " returned " + describe(entry.invoke(null)));
      return;
    }
    // The first parameter's type is taken as the options class and built with its no-arg
    // constructor.
    Object options = entry.getParameterTypes()[0].getDeclaredConstructor().newInstance();
    // The callbacks are set first, so a page option named success, fail or complete replaces the
    // printer.
    for (String callback : new String[] {"success", "fail", "complete"}) {
      setProperty(options, callback, printer(plugin + "." + function + " " + callback));
    }
    // Every other key becomes a setter call; an unknown key throws from setProperty and stops the
    // page.
    for (Map.Entry<String, Object> field : json.entrySet()) {
      setProperty(options, field.getKey(), toHost(field.getValue()));
    }
    entry.invoke(null, options);
  }

  /**
   * Prints only the first argument of each invocation, or null when there is none.
   */
  private static UTSCallback printer(String label) {
    return new UTSCallback() {
      @Override
      public Object invoke(Object... args) {
        System.out.println(label + ": " + describe(args.length == 0 ? null : args[0]));
        return null;
      }
    };
  }

  private static void setProperty(Object target, String name, Object value) throws Exception {
    // Bean-style name: option "path" maps to setPath. The first public one-argument method with
    // that name is used whatever its parameter type, so a value of the wrong type fails inside
    // Method.invoke.
    String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
    for (Method method : target.getClass().getMethods()) {
      if (method.getName().equals(setter) && method.getParameterCount() == 1) {
        method.invoke(target, value);
        return;
      }
    }
    throw new IllegalArgumentException("no option " + name + " on " + target.getClass().getName());
  }

  /** JSON arrays become UTSArray and decimals Double, as the host hands them to plug-ins. */
  private static Object toHost(Object value) {
    // Arrays are converted recursively, so nested arrays become nested UTSArray.
    if (value instanceof JSONArray) {
      UTSArray<Object> array = new UTSArray<>();
      for (Object item : (JSONArray) value) {
        array.add(toHost(item));
      }
      return array;
    }
    // For example 1.5, read as BigDecimal, becomes Double 1.5; every other value, including
    // objects and integers, passes through unchanged.
    return value instanceof BigDecimal ? ((BigDecimal) value).doubleValue() : value;
  }

  /** One module instance given its host instance; the method by name with a printing callback. */
  private void callModule(String method, JSONObject options) throws Exception {
    // The module is built once by reflection, and it gets an instance wrapping the host activity
    // before its first method call.
    if (module == null) {
      module =
          (UniModule)
              Class.forName("com.netease.yunxin.kit.call.dcloud.CallKitAPIModule")
                  .getDeclaredConstructor()
                  .newInstance();
      UniSDKInstance instance = new UniSDKInstance(host);
      // Global events fired on this instance print with their name.
      instance.addGlobalEventListener(
          (name, data) -> System.out.println("global event " + name + ": " + describe(data)));
      module.mUniSDKInstance = instance;
    }
    // A new callback for each call, labelled with the method name, so the results of different
    // steps can be told apart.
    UniJSCallback callback =
        data -> System.out.println("CallKitAPIModule." + method + ": " + describe(data));
    // The module method must take exactly (JSONObject, UniJSCallback); otherwise getMethod throws
    // NoSuchMethodException.
    module.getClass().getMethod(method, JSONObject.class, UniJSCallback.class)
        .invoke(module, options, callback);
  }

  /** Prints each activity the code started; pages of this app are created as Android would. */
  private void startedActivities() throws Exception {
    Intent intent;
    // Each queued intent is consumed once. Polling continues until the queue is empty, so intents
    // started by a page built here are handled in the same pass.
    while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity())
        != null) {
      System.out.println("activity started: " + intent);
      // The host activity and intents without a component are only printed; any other explicit
      // component is created with its intent.
      if (intent.getComponent() != null
          && !intent.getComponent().getClassName().equals(PandoraEntryActivity.class.getName())) {
        Class<? extends Activity> page =
            Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Robolectric.buildActivity(page, intent).setup();
        // Runs what the new page posted before the next intent is taken.
        shadowOf(Looper.getMainLooper()).idle();
      }
    }
  }

  /** A payload as one line: plain values as they are, objects by their getters. */
  static String describe(Object value) {
    // Maps print through their own toString, not through getters.
    if (value == null || value instanceof CharSequence || value instanceof Number
        || value instanceof Boolean || value instanceof Map) {
      return String.valueOf(value);
    }
    // Collections print element by element under the same rules, for example [1, Foo{a=2}].
    if (value instanceof Collection) {
      List<String> items = new ArrayList<>();
      for (Object item : (Collection<?>) value) {
        items.add(describe(item));
      }
      return items.toString();
    }
    // Any other object prints as SimpleName{field=value, ...}. Only public, non-static,
    // no-argument getters declared in uts or io.dcloud classes are used, so getters from Object or
    // other libraries are skipped. The field order follows getMethods.
    StringJoiner fields = new StringJoiner(", ", value.getClass().getSimpleName() + "{", "}");
    for (Method method : value.getClass().getMethods()) {
      String name = method.getName();
      if (method.getParameterCount() == 0 && !Modifier.isStatic(method.getModifiers())
          && name.startsWith("get") && name.length() > 3
          && method.getDeclaringClass().getName().matches("(uts|io\\.dcloud)\\..*")) {
        // getPath prints as path=..., and each value goes through describe again.
        fields.add(Character.toLowerCase(name.charAt(3)) + name.substring(4) + "=" + describe(invoke(method, value)));
      }
    }
    return fields.toString();
  }

  /**
   * When a getter throws, the cause is returned and printed in place of the value; an exception
   * class outside those packages prints as, for example, IllegalStateException{}.
   */
  private static Object invoke(Method method, Object target) {
    try {
      return method.invoke(target);
    } catch (ReflectiveOperationException e) {
      return e.getCause();
    }
  }
}
