/*
 * Reads the first asset whose name ends in ".jad", splits it into lines of the form "key: value"
 * and stores each pair as a string entry in a JSON object that getString later queries. The
 * constructor runs load once. If the asset list can't be read or no such asset exists, config
 * stays null and a message goes to standard error. getString turns a missing key into null by
 * swallowing the JSONException.
 */
package app.raltator;

import org.json.JSONException;
import org.json.JSONObject;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Loads the application configuration from the .jad file in the assets
 */
final class ConfigLoader
{
    // json structure of the config file
    JSONObject config;

    ConfigLoader()
    {
        // load is the only writer of config, so null after this call means no config asset was
        // found or the asset list failed.
        this.load();
        if (config == null)
        {
            System.err.println("JAD archive not found. Remember to add the config JAD file in the asserts file");
        }
    }

    /** @return the setting value for the property name, null if not found. */
    final String getString(final String propertyName)
    {
        String ret = null;
        try
        {
            ret = this.config.getString(propertyName);
        }
        catch (JSONException e)
        {}
        return ret;
    }

    private void load()
    {
        String files[] = null;
        boolean retOk = true;
        String fileName = "";
        try
        {
            // Lists only the top level of the assets folder, so a .jad file inside a subfolder is
            // not found.
            files = RaltaTor.activity.getAssets().list("");
        }
        catch (IOException e)
        {
            retOk = false;
            e.printStackTrace();
        }

        if (retOk)
        {
            if (files != null)
            {
                // The first match in listing order wins; any later .jad assets are ignored.
                for (int i = 0; i < files.length; i++)
                {
                    if (files[i].endsWith(".jad"))
                    {
                        fileName = files[i];
                        break;
                    }
                }
            }

            if (!fileName.equals(""))
            {
                // Holds one buffer per line of the file, and counter indexes the line being
                // filled.
                final StringBuffer values[] = new StringBuffer[30];
                byte counter = 0;
                values[counter] = new StringBuffer();
                InputStreamReader reader = null;
                try
                {
                    final InputStream inputStream = RaltaTor.activity.getAssets().open(fileName);
                    reader = new InputStreamReader(inputStream);

                    int ch;
                    while ((ch = reader.read()) != -1)
                    {
                        if ((char) ch == '\n')
                        {
                            counter++;
                            values[counter] = new StringBuffer();
                        }
                        else
                        {
                            values[counter].append((char) ch);
                        }
                    }

                    this.config = new JSONObject();

                    // each line is "key: value" followed by a trailing character that is cut off
                    for (int i = 0; i < counter; i++)
                    {
                        final String line = values[i].toString();
                        final int index = line.indexOf(":");
                        final String key = line.substring(0, index);
                        // Skips the colon and the following space. For example, "Name: Foo\r"
                        // gives the key "Name" and the value "Foo".
                        final String value = line.substring(index + 2, line.length() - 1);
                        this.config.put(key, value);
                        // Frees each buffer once it has been copied into config.
                        values[i] = null;
                    }
                }
                catch (final Exception e)
                {
                    // config was created before parsing began, so a failure part way through keeps
                    // the keys already put. A failure while reading leaves config null.
                    e.printStackTrace();
                }
                finally
                {
                    // closing the reader closes the asset stream too
                    if (reader != null)
                    {
                        try
                        {
                            reader.close();
                        }
                        catch (final IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
            else
            {
                this.config = null;
            }
        }
        else
        {
            this.config = null;
        }
    }
}
