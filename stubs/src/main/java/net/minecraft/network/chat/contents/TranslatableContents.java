// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.network.chat.contents;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

/** Text looked up by key in the mod's en_us.json (the key itself when missing), with %s / %1$s arguments. */
public class TranslatableContents implements ComponentContents {
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([sd%])");
    private static Map<String, String> lang;
    private final String key;
    private final Object[] args;

    public TranslatableContents(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    public Object[] m_237523_() {
        return args;
    }

    @Override
    public String text() {
        String format = lang().getOrDefault(key, key);
        Matcher m = ARG.matcher(format);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (m.find()) {
            String value = "%";
            if (!m.group(2).equals("%")) {
                int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                Object arg = i >= 0 && i < args.length ? args[i] : null;
                value = arg instanceof Component c ? c.getString() : String.valueOf(arg);
            }
            m.appendReplacement(out, Matcher.quoteReplacement(value));
        }
        return m.appendTail(out).toString();
    }

    private static synchronized Map<String, String> lang() {
        if (lang == null) {
            lang = new HashMap<>();
            // Only the mod's own en_us.json is read, once; Minecraft looks keys up in the selected
            // language, including its own strings.
            try (InputStream in = TranslatableContents.class.getResourceAsStream("/assets/selvinia/lang/en_us.json")) {
                if (in != null) {
                    lang.putAll(new Gson().<Map<String, String>>fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                            new TypeToken<Map<String, String>>() {}.getType()));
                }
            } catch (Exception e) {
                org.apache.logging.log4j.LogManager.getLogger("Language").warn("Could not read en_us.json", e);
            }
        }
        return lang;
    }
}
