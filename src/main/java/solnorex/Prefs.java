package solnorex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

import org.apache.log4j.Category;

/**
 * Les préférences de l'utilisateur, one .properties file. A property is path + "." + key, e.g.
 * path "cmp20.tables.CLIENT" and key "baseclassname" give "cmp20.tables.CLIENT.baseclassname".
 */
public class Prefs {
    private static Category _log = Category.getInstance(Prefs.class.getName());
    private static Prefs _instance = new Prefs();

    private final Properties _properties = new Properties();
    private File _file;

    public static Prefs getInstance() {
        return _instance;
    }

    /**
     * Replaces the properties by those of the file; a missing file leaves them empty. save()
     * writes back to this file.
     */
    public void load(File file) throws IOException {
        _file = file;
        _properties.clear();
        if (!file.exists()) {
            _log.debug("pas de fichier de préférences " + file);
            return;
        }
        FileInputStream in = new FileInputStream(file);
        try {
            _properties.load(in);
        } finally {
            in.close();
        }
    }

    public void save() throws IOException {
        FileOutputStream out = new FileOutputStream(_file);
        try {
            _properties.store(out, "Solnorex preferences");
        } finally {
            out.close();
        }
    }

    /** null when the property is not set */
    public String get(String path, String key) {
        return _properties.getProperty(path + "." + key);
    }

    public void set(String path, String key, String value) {
        _properties.setProperty(path + "." + key, value);
    }

    /**
     * Removes the property named prefix and every one under it ("prefix.").
     */
    public void removeAllProps(String prefix) {
        ArrayList names = new ArrayList(_properties.keySet());
        Iterator it = names.iterator();
        while (it.hasNext()) {
            String name = (String) it.next();
            if (name.equals(prefix) || name.startsWith(prefix + ".")) {
                _properties.remove(name);
            }
        }
    }
}
