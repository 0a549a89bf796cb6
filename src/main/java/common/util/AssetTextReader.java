/*
 * Reads a text asset line by line into one string. There are two equivalent readers, and only
 * readAssetFile also keeps its result in the static lastReadText.
 */
package common.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetTextReader {
    public static String lastReadText;

    public static String readAssetFile(Context context, String fileName) {
        StringBuffer sb = new StringBuffer();
        try {
            InputStream inputStream = context.getAssets().open(fileName);
            BufferedReader br = new BufferedReader(
                    new InputStreamReader(inputStream));
            String line;
            // Each line gets a trailing newline, so the result ends with a newline even when the
            // file does not. Bytes are decoded with the platform default charset.
            while ((line = br.readLine()) != null) {
                sb.append(line + "\n");
            }
            br.close();
            inputStream.close();
        } catch (IOException e) {
            // On an IOException the text read so far is returned, which is an empty string if the
            // asset could not be opened.
            e.printStackTrace();
        }
        return lastReadText = sb.toString();
    }

    public static String readAssetText(Context context, String fileName) {
        StringBuffer stringBuffer = new StringBuffer();
        try {
            InputStream fileInputStream = context.getAssets().open(fileName);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
                    fileInputStream));
            String str = null;
            while ((str = bufferedReader
                    .readLine()) != null) {
                stringBuffer.append(str + "\n");
            }
            bufferedReader.close();
            fileInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuffer.toString();
    }
}
