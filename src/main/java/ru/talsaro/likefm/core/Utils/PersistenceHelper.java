/*
 * Stores small pieces of app state: bundled assets are read whole as UTF-8 text, private
 * internal-storage files are read and written as strings, the PersDO object is round-tripped
 * through Gson in the file "pers.json", and booleans live in a SharedPreferences file named from
 * ConfigClass.AppName. getPersDO and savePersDO sit on top of loadFromFile and saveJsonToAssets.
 * Failures are not thrown: they are printed or shown as a toast and surface as a null result or a
 * skipped write.
 */
package ru.talsaro.likefm.core.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import ru.talsaro.likefm.core.ConfigClass;
import ru.talsaro.likefm.core.Utils.model.PersDO;

/**
 * Вспомогательный класс для сохранения и считывания настроек ведения файла настроек
 */
public class PersistenceHelper {


    /**
     * Чтение из assets файла info
     * @param ctx                Application context
     * @return                   String
     */
    public static String readJsonFromAssets(Context ctx, String filename) {
        String json = null;
        try {
            InputStream is = ctx.getAssets().open(filename);
            // The whole asset is read into one array sized by available() and then decoded as
            // UTF-8.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            // On any read error the user sees a short toast naming the file and the caller gets
            // null instead of an exception.
            Toast.makeText(ctx, "Не удалось загрузить " + filename + " , попробуйте переустановить приложение", Toast.LENGTH_SHORT).show();
            return null;
        }
        return json;
    }


    /**
     * Reads a file from the app's private storage (openFileInput), not from assets. A missing file
     * raises FileNotFoundException, an IOException, so it ends in the null return below.
     */
    public static String loadFromFile(Context ctx, String filename) {
        try {
            FileInputStream fis = ctx.openFileInput(filename);
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
            String result = "";
            String line = null;
            while ((line = reader.readLine()) != null) {
                // Lines are joined without separators, so a file holding "a" and "b" on two lines
                // yields "ab"; harmless for JSON, which ignores line breaks.
                result += line;
            }
            reader.close();

            return result;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Сохранение файла info
     * @param ctx  Application context
     * @param info строка json
     */
    public static void saveJsonToAssets(Context ctx, String info, String filename) {
        try {
            // Despite the method name, this writes to private internal storage, replacing any
            // existing file of that name; loadFromFile reads it back.
            FileOutputStream fos = ctx.openFileOutput(filename, Context.MODE_PRIVATE);
            // getBytes() uses the platform default charset, while readJsonFromAssets decodes as
            // UTF-8.
            fos.write(info.getBytes());
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Получить файл Personalised
     * @param ctx Application Context
     * @return    возвращает объект Personal
     */
    public static PersDO getPersDO(Context ctx) {
        // On first run there is no file, loadFromFile returns null, and so does this method;
        // callers must handle a null PersDO.
        String json = loadFromFile(ctx, "pers.json");
        if (json != null)
            return new Gson().fromJson(json, PersDO.class);
        return null;
    }

    /**
     * Сохранить файл Personalised
     * @param ctx Application context
     * @param pdo Объект Personalised
     */
    public static void savePersDO(Context ctx, PersDO pdo) {
        // A null object leaves any existing "pers.json" untouched rather than overwriting it.
        if (pdo == null) {
            return;
        }

        String json = new Gson().toJson(pdo);
        if (json == null) {
            return;
        }
        saveJsonToAssets(ctx, json, "pers.json");
    }

    public static void saveToPrefBoolean(Context ctx, String key, Boolean flag) {
        // Reader and writer build the same preferences name, so both must keep using
        // ConfigClass.AppName for values to be found.
        SharedPreferences sharedPreferences = ctx.getSharedPreferences("ideast.ru." + ConfigClass.AppName, Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean(key, flag).apply();
    }

    public static Boolean readFromPrefBoolean(Context ctx, String key) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences("ideast.ru." + ConfigClass.AppName, Context.MODE_PRIVATE);
        // A key that was never saved reads as false.
        return sharedPreferences.getBoolean(key, false);
    }
}
