// Stand-in for the OpenVPN for Android config parser: reads OpenVPN config text
// (directives, comments, inline <tag> blocks) and builds a VpnProfile from the
// few directives the app needs. Everything else is kept and ignored.
package de.blinkt.openvpn.core;

import de.blinkt.openvpn.VpnProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Splits config text into directives keyed by lowercased name, keeping each inline <tag> block as
 * one inline-tagged argument, then convertProfile builds a VpnProfile from a handful of them;
 * parseConfig must run first, or convertProfile finds no directives and returns a profile with
 * only defaults.
 */
public class ConfigParser {

    public static class ConfigParseError extends Exception {
        private static final long serialVersionUID = 1L;

        public ConfigParseError(String message) {
            super(message);
        }
    }

    /** Directive name -> every occurrence, each a list of words (the name first). */
    private final Map<String, List<List<String>>> options = new LinkedHashMap<String, List<List<String>>>();

    public void parseConfig(Reader reader) throws IOException, ConfigParseError {
        BufferedReader br = new BufferedReader(reader);
        String line;
        int lineNo = 0;
        while ((line = br.readLine()) != null) {
            lineNo++;
            String trimmed = line.trim();
            if (lineNo == 1 && trimmed.startsWith("\uFEFF")) {
                trimmed = trimmed.substring(1).trim();
            }
            if (trimmed.length() == 0 || trimmed.startsWith("#") || trimmed.startsWith(";")) {
                continue;
            }
            if (trimmed.startsWith("<") && trimmed.endsWith(">") && !trimmed.startsWith("</")) {
                String tag = trimmed.substring(1, trimmed.length() - 1).trim();
                String end = "</" + tag + ">";
                StringBuilder body = new StringBuilder();
                boolean closed = false;
                String inner;
                while ((inner = br.readLine()) != null) {
                    lineNo++;
                    if (inner.trim().equals(end)) {
                        closed = true;
                        break;
                    }
                    body.append(inner).append('\n');
                }
                if (!closed) {
                    throw new ConfigParseError("No closing tag found for <" + tag + ">");
                }
                List<String> words = new ArrayList<String>();
                words.add(tag);
                words.add(VpnProfile.INLINE_TAG + body.toString());
                addOption(words);
                continue;
            }
            List<String> words = splitLine(trimmed, lineNo);
            if (!words.isEmpty()) {
                addOption(words);
            }
        }
    }

    private void addOption(List<String> words) {
        String name = words.get(0).toLowerCase();
        if (name.startsWith("--")) {
            name = name.substring(2);
        }
        words.set(0, name);
        List<List<String>> list = options.get(name);
        if (list == null) {
            list = new ArrayList<List<String>>();
            options.put(name, list);
        }
        list.add(words);
    }

    /** Splits on whitespace; supports "double" (with \ escapes) and 'single' quotes; stops at a comment. */
    private static List<String> splitLine(String line, int lineNo) throws ConfigParseError {
        List<String> words = new ArrayList<String>();
        StringBuilder cur = new StringBuilder();
        boolean inWord = false;
        int i = 0;
        int n = line.length();
        while (i < n) {
            char c = line.charAt(i);
            if (!inWord && (c == '#' || c == ';')) {
                break;
            }
            if (Character.isWhitespace(c)) {
                if (inWord) {
                    words.add(cur.toString());
                    cur.setLength(0);
                    inWord = false;
                }
                i++;
            } else if (c == '"' || c == '\'') {
                inWord = true;
                i++;
                boolean closed = false;
                while (i < n) {
                    char q = line.charAt(i);
                    if (q == c) {
                        closed = true;
                        i++;
                        break;
                    }
                    if (c == '"' && q == '\\' && i + 1 < n) {
                        q = line.charAt(++i);
                    }
                    cur.append(q);
                    i++;
                }
                if (!closed) {
                    throw new ConfigParseError("Unterminated quote on line " + lineNo);
                }
            } else {
                if (c == '\\' && i + 1 < n) {
                    c = line.charAt(++i);
                }
                inWord = true;
                cur.append(c);
                i++;
            }
        }
        if (inWord) {
            words.add(cur.toString());
        }
        return words;
    }

    private List<String> first(String name) {
        List<List<String>> list = options.get(name);
        return (list == null || list.isEmpty()) ? null : list.get(0);
    }

    private String requiredArg(String name) throws ConfigParseError {
        List<String> words = first(name);
        if (words == null) {
            return null;
        }
        if (words.size() < 2) {
            throw new ConfigParseError("Missing argument for " + name);
        }
        return words.get(1);
    }

    private static boolean isUdp(String proto) throws ConfigParseError {
        String p = proto.toLowerCase();
        if (p.startsWith("udp")) {
            return true;
        }
        if (p.startsWith("tcp")) {
            return false;
        }
        throw new ConfigParseError("Unsupported protocol: " + proto);
    }

    /**
     * Reads only proto, remote, ca, cert, key, tls-auth, pkcs12 and auth-user-pass, taking the
     * first occurrence of each; the library's converter also maps many other directives, such as
     * ciphers and routes, into the profile.
     */
    public VpnProfile convertProfile() throws ConfigParseError, IOException {
        VpnProfile vp = new VpnProfile();

        String proto = requiredArg("proto");
        if (proto != null) {
            vp.mUseUdp = isUdp(proto);
        }

        List<String> remote = first("remote");
        if (remote != null) {
            if (remote.size() < 2) {
                throw new ConfigParseError("Missing argument for remote");
            }
            vp.mServerName = remote.get(1);
            vp.mServerPort = remote.size() > 2 ? remote.get(2) : "1194";
            if (remote.size() > 3) {
                vp.mUseUdp = isUdp(remote.get(3));
            }
        }

        vp.mCaFilename = requiredArg("ca");
        vp.mClientCertFilename = requiredArg("cert");
        vp.mClientKeyFilename = requiredArg("key");
        vp.mTLSAuthFilename = requiredArg("tls-auth");
        vp.mPKCS12Filename = requiredArg("pkcs12");

        vp.mUseUserPassAuth = first("auth-user-pass") != null;
        return vp;
    }
}
