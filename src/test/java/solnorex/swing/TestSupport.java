package solnorex.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import solnorex.EjbQl;
import solnorex.Solnorex;
import solnorex.SolnorexTask;
import solnorex.util.QueryTableSQL;

/** Starts the program as a user does, on a new in-memory database, and reaches its windows. */
public class TestSupport {
    public static File dir;

    /** Runs SolnorexTask.main on a settings file for example/schema.sql; prefs is the prefs file's text. */
    public static Solnorex start(String prefs) throws Exception {
        return start(prefs, "PUBLIC");
    }

    /** The same, with the example tables in that schema, which is not the account's default one unless PUBLIC. */
    public static Solnorex start(String prefs, String schema) throws Exception {
        for (Window w : Window.getWindows()) {
            SwingUtilities.invokeAndWait(w::dispose);
        }
        dir = Files.createTempDirectory(new File("target").toPath(), "solnorex").toFile();
        Files.writeString(new File(dir, "prefs.properties").toPath(), prefs);
        Properties settings = new Properties();
        settings.setProperty("driver", "org.h2.Driver");
        settings.setProperty("databaseURL", "jdbc:h2:mem:" + dir.getName() + ";DB_CLOSE_DELAY=-1;INIT=CREATE SCHEMA IF NOT EXISTS "
                + schema + "\\;SET SCHEMA " + schema + "\\;RUNSCRIPT FROM 'example/schema.sql'\\;SET SCHEMA PUBLIC");
        settings.setProperty("userName", "sa");
        settings.setProperty("passWord", "");
        settings.setProperty("schema", schema);
        settings.setProperty("prefs", new File(dir, "prefs.properties").getPath());
        File file = new File(dir, "solnorex.properties");
        try (FileOutputStream out = new FileOutputStream(file)) {
            settings.store(out, null);
        }
        SolnorexTask.main(new String[] {file.getPath()});
        SwingUtilities.invokeAndWait(() -> { });
        return QueryTableSQL._solnorex;
    }

    /** The showing window of that type. */
    public static <T extends Window> T window(Class<T> type) {
        for (Window w : Window.getWindows()) {
            if (type.isInstance(w) && w.isShowing()) {
                return type.cast(w);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " showing");
    }

    /** Every component of that type under root, in layout order. */
    public static <T> List<T> find(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(find((Container) c, type));
            }
        }
        return found;
    }

    /** Runs action on the event thread. */
    public static void onEdt(Runnable action) throws Exception {
        SwingUtilities.invokeAndWait(action);
    }

    /** A user's click on a row of list, on the event thread. */
    public static void click(JList list, int row) {
        java.awt.Rectangle r = list.getCellBounds(row, row);
        list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 5, r.y + 2, 1, false));
    }

    /** Starts action on the event thread, waits for the message box it opens, closes it and returns its message. */
    public static String message(Runnable action) throws Exception {
        SwingUtilities.invokeLater(action);
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && !find((JDialog) w, JOptionPane.class).isEmpty()) {
                    String text = String.valueOf(find((JDialog) w, JOptionPane.class).get(0).getMessage());
                    onEdt(w::dispose);
                    return text;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no message shown");
    }

    /** The EJB-QL model of CLIENT as its window joins it; aliases receives the window's alias map. */
    public static EjbQl clientEjbQl(Solnorex solnorex, Map aliases) {
        JSolnorexFrameEjbQL window = new JSolnorexFrameEjbQL(solnorex, solnorex.getTable("CLIENT"));
        aliases.putAll(window._aliasMap);
        return window._ejbql;
    }
}
