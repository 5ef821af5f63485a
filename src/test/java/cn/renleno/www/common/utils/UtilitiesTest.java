/*
 * Exercises small utilities under Robolectric: FileUtil appending lines, PackageUtil lookups on
 * the test app's own package, ReflectUtil reaching members through a class chain, HandlerUtil
 * posting on the main looper, the single-thread pool's ordering, and CommandUtils running a shell.
 * The last test swaps an entry in the shared static CommandUtils.cmds array and restores it in
 * finally.
 */
package cn.renleno.www.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import cn.renleno.check.qrcode.util.FileUtil;
import cn.renleno.www.common.thread.SingleThreadPoolHelper;
import cn.renleno.www.serialization.CommandUtils;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
    /**
     * Each test gets a fresh directory, which is removed afterward.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Private instance and static members force ReflectUtil to go past the public API and into a
     * superclass.
     */
    static class Base {
        private String name = "base";
        private static int counter = 7;

        public String greet(String who) {
            return name + ":" + who;
        }

        public static int twice(int n) {
            return 2 * n;
        }
    }

    static class Child extends Base {
    }

    /**
     * Declares its own private name, so a lookup that starts at Hiding finds "hiding" before
     * Base's field.
     */
    static class Hiding extends Base {
        private String name = "hiding";
    }

    @Test
    public void fileUtilAppendsLinesAndReadsThemBack() throws Exception {
        File file = new File(folder.getRoot(), "log.txt");
        // A missing file and a null file both give null rather than an exception.
        assertNull(FileUtil.readFile(file));
        assertNull(FileUtil.readFile(null));
        FileUtil.writeFile(file, "第一行");
        FileUtil.writeFile(file, "second");
        // Each write appends its text plus a newline, and the non-ASCII line comes back unchanged.
        assertEquals("第一行\nsecond\n", FileUtil.readFile(file));
    }

    @Test
    public void packageUtilReadsTheAppsOwnVersion() {
        Context context = RuntimeEnvironment.getApplication();
        String own = context.getPackageName();
        assertEquals("1.0", PackageUtil.getVersionName(context, own));
        assertEquals(1, PackageUtil.getVersionCode(context, own));
        assertTrue(PackageUtil.checkAppInstalled(context, own));
        // An unknown package gives "", 0 and false rather than throwing.
        assertEquals("", PackageUtil.getVersionName(context, "no.such.app"));
        assertEquals(0, PackageUtil.getVersionCode(context, "no.such.app"));
        assertFalse(PackageUtil.checkAppInstalled(context, "no.such.app"));
        assertFalse(PackageUtil.checkAppInstalled(context, ""));
    }

    @Test
    public void reflectUtilFindsMembersUpTheClassChain() throws Exception {
        // Child declares no name, so the lookup climbs to Base.
        assertEquals("base", ReflectUtil.getObject(Child.class, new Child(), "name"));
        assertEquals("hiding", ReflectUtil.getObject(Hiding.class, new Hiding(), "name"));
        // A null instance works for a static field.
        assertEquals(7, ReflectUtil.getObject(Child.class, null, "counter"));
        assertNull(ReflectUtil.getObject(Child.class, new Child(), "absent"));

        assertEquals("base:you", ReflectUtil.invoke(new Child(), "greet", "you"));
        assertEquals(6, ReflectUtil.invoke(Child.class, "twice", 3));
        try {
            // A missing method throws NullPointerException, whereas getObject returns null for a
            // missing field.
            ReflectUtil.invoke(new Child(), "absent");
            fail();
        } catch (NullPointerException expected) {
        }

        assertEquals("ab", ReflectUtil.newInstance("java.lang.String", new Class[]{String.class}, new Object[]{"ab"}));
        // Null type and argument arrays use the no-argument constructor, and an unknown class name
        // gives null.
        assertEquals("", ReflectUtil.newInstance("java.lang.String", null, null));
        assertNull(ReflectUtil.newInstance("no.such.Type", null, null));
    }

    @Test
    public void handlerUtilRunsPostsUntilAllAreRemoved() {
        List<String> ran = new ArrayList<>();
        HandlerUtil<Object> handler = new HandlerUtil<>();
        handler.postNx(() -> ran.add("now"));
        handler.postDelayNx(() -> ran.add("later"), 1_000);
        shadowOf(Looper.getMainLooper()).idle();
        // The plain idle runs only tasks that are already due, so the task delayed by 1000 ms has
        // not run yet.
        assertEquals(Collections.singletonList("now"), ran);

        // This drops the pending "later" task, so advancing the clock by 2 s runs nothing.
        handler.removeAllCallbacks();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Collections.singletonList("now"), ran);

        // The handler still accepts posts after removeAllCallbacks.
        handler.postDelayNx(() -> ran.add("again"), 1_000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("again", ran.get(1));
    }

    @Test
    public void singleThreadPoolRunsTasksInOrder() throws Exception {
        ExecutorService executor = SingleThreadPoolHelper.generateExecutor();
        // Tasks run on the pool's thread, hence the synchronized list.
        List<Integer> order = Collections.synchronizedList(new ArrayList<>());
        List<Integer> expected = new ArrayList<>();
        for (int i = 0; i < 50; i++) {
            int n = i;
            expected.add(n);
            executor.execute(() -> order.add(n));
        }
        executor.shutdown();
        assertTrue(executor.awaitTermination(10, TimeUnit.SECONDS));
        // Equal lists mean the 50 tasks ran one at a time in submission order.
        assertEquals(expected, order);
    }

    @Test
    public void commandUtilsGivesNullWithoutAnAndroidShell() {
        // With cmds left as is, the command cannot run on the test host and the result is null.
        assertNull(CommandUtils.execSuCmd("echo hi"));
    }

    @Test(timeout = 30_000)
    public void commandUtilsReadsLongOutputAndEndsTheShellItGivesUp() throws Exception {
        // cmds[1] serves as the shell program; it is swapped for /bin/sh and restored in finally
        // so other tests see the original.
        String shell = CommandUtils.cmds[1];
        CommandUtils.cmds[1] = "/bin/sh";
        try {
            // more output than a pipe holds
            assertEquals(20000, CommandUtils.execSuCmd("seq 1 20000").split("\n").length);

            // an interrupted caller stops waiting for a shell that is still running, and that shell is ended
            File pid = new File(folder.getRoot(), "pid");
            // With the interrupt flag set, execSuCmd gives up and returns null. The shell writes
            // its pid first and would then sleep 10 s, so onExit completing within 3 s shows that
            // the shell was ended; otherwise get throws and the test fails.
            Thread.currentThread().interrupt();
            assertNull(CommandUtils.execSuCmd("echo $$ > " + pid + "; exec > /dev/null; sleep 10"));
            Optional<ProcessHandle> sh = ProcessHandle.of(Long.parseLong(FileUtil.readFile(pid).trim()));
            if (sh.isPresent()) {
                sh.get().onExit().get(3, TimeUnit.SECONDS);
            }
        } finally {
            CommandUtils.cmds[1] = shell;
        }
    }
}
