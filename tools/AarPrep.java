/*
 * AarPrep: makes Android AAR dependencies usable in a plain Maven build (no Gradle, no Android SDK).
 * Run by the pom (exec-maven-plugin, phase generate-sources) as a single-file Java program (JDK 11+):
 *   java tools/AarPrep.java key=value ...
 * It (1) unpacks every AAR that Maven resolved, in class path order, (2) unpacks each AAR's classes.jar
 * and libs/*.jar into target/classes (test-only AARs into target/test-classes), (3) rewrites the AARs'
 * res/ once so that Debian's aapt (v1) can compile them, (4) runs aapt over app + AAR resources,
 * generating R.java for the app package and every library package (--extra-packages), and
 * (5) writes com/android/tools/test_config.properties for Robolectric's binary resource mode.
 * Keys (paths absolute or relative to the working directory):
 *   mainAars, allAars  files written by dependency:build-classpath (includeTypes=aar; includeScope runtime / test)
 *   work               folder where each AAR is unpacked (one sub-folder per AAR)
 *   classes, testClasses   where AAR classes go (target/classes, target/test-classes)
 *   manifest, res, assets  the app's AndroidManifest.xml, res/ and assets/ (res and assets may be absent)
 *   package            app package, only needed if the manifest has no package= attribute
 *   aapt, framework, frameworkApi   aapt executable, the framework resources to link against (-I) and
 *                      their API level (29 for Debian's framework-res.apk)
 *   gen                folder for the generated R.java files (added as a source root by the pom)
 *   apk                the compiled resources package to write (target/resources.ap_)
 *   testConfig         where to write com/android/tools/test_config.properties
 *   minSdk, targetSdk  passed to aapt (optional)
 *   extraPackages      more packages (a:b:c) to generate R for, besides the app's and the AARs' (optional)
 * Outputs for humans: <work>/aapt-command.txt, <work>/sanitize-log.txt (every resource rewrite that drops something).
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;
import java.util.regex.*;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * main drives the whole run, and most helpers share static state: a holds the parsed arguments
 * that p reads, and fw is filled by loadFramework. fw must be complete before any sanitizing,
 * because knownAttr and unknownRef treat anything absent from it as missing. sanitizeLog and
 * sanitized grow while res folders are rewritten and are read at the end. Each AAR passes through
 * unzip, sanitizeRes and unpackJar in class path order, and the res folders collected feed
 * pruneDangling and then a single aapt call. After that the manifest, merged assets and R package
 * list are settled, aapt runs and the Robolectric properties are written.
 */
public class AarPrep {
    /**
     * Arguments by key, filled once by main before any p call; each value is everything after the
     * first '=', so it may itself contain '='.
     */
    static Map<String, String> a = new HashMap<>();
    /**
     * Relative argument values resolve against this absolute working directory.
     */
    static Path base = Paths.get("").toAbsolutePath();

    /**
     * A missing key fails at once with an IllegalArgumentException naming it; an absolute value
     * stays as given, because resolve returns it unchanged, and normalize folds away "." and "..".
     */
    static Path p(String key) {
        String v = a.get(key);
        if (v == null) throw new IllegalArgumentException("missing argument " + key + "=...");
        return base.resolve(v).normalize();
    }

    /**
     * The file holds one line of paths joined by the platform path separator (':' on Unix, ';' on
     * Windows); a missing or empty file gives an empty list, so a build with no AARs goes on with
     * nothing to unpack.
     */
    static List<Path> readList(Path f) throws IOException {
        List<Path> out = new ArrayList<>();
        if (!Files.exists(f)) return out;
        String s = new String(Files.readAllBytes(f)).trim();
        if (s.isEmpty()) return out;
        for (String e : s.split(File.pathSeparator)) if (!e.isBlank()) out.add(Paths.get(e.trim()));
        return out;
    }

    /**
     * Folder names already handed out in this run; a second AAR that derives the same name gets a
     * hash suffix instead.
     */
    static Set<String> usedNames = new HashSet<>();

    /**
     * Only the last two group segments are kept, so a deep group such as
     * com.google.android.material gives "android.material_..."; two AARs that still collide are
     * told apart by the hex hash of the full path.
     */
    static String dirName(Path aar) {
        // <repo>/androidx/core/core/1.9.0/core-1.9.0.aar -> androidx.core_core-1.9.0 (readable, unique)
        Path group = aar.getParent().getParent().getParent();
        String g = group.getFileName().toString();
        if (group.getParent() != null) g = group.getParent().getFileName() + "." + g;
        String name = g + "_" + aar.getFileName().toString().replaceAll("\\.aar$", "");
        if (!usedNames.add(name)) name = name + "-" + Integer.toHexString(aar.toString().hashCode());
        return name;
    }

    /**
     * Each entry is resolved under dest and must still start with dest after normalizing; a name
     * that climbs out with ".." throws an IOException instead of writing outside the folder.
     */
    static void unzip(Path zip, Path dest) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = dest.resolve(e.getName()).normalize();
                if (!out.startsWith(dest)) throw new IOException("bad entry " + e.getName());
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                Files.createDirectories(out.getParent());
                // Copying from the ZipInputStream reads only the current entry, up to its end.
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Unpacks a jar's classes and resources into dir; first writer wins (class path order). */
    static int unpackJar(Path jar, Path dest, Set<String> written, String owner, Map<String, String> kotlinModules) throws IOException {
        // Counts only the files actually written, not those skipped as duplicates or jar metadata;
        // main sums it for the closing report.
        int n = 0;
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(jar)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String name = e.getName();
                if (e.isDirectory()) continue;
                String up = name.toUpperCase(Locale.ROOT);
                // Skips what belongs to the jar as a whole rather than to its classes: its
                // manifest, signature files, module descriptors and multi-release variants. The
                // name is compared upper-cased, so case does not matter.
                if (up.equals("META-INF/MANIFEST.MF") || up.startsWith("META-INF/VERSIONS/")
                        || name.endsWith("module-info.class")
                        || (up.startsWith("META-INF/") && (up.endsWith(".SF") || up.endsWith(".RSA") || up.endsWith(".DSA"))))
                    continue;
                // Checked before the duplicate test so that a clash is reported even though the
                // later copy is then skipped; the same file from two jars of one AAR shares an
                // owner and gives no warning.
                if (name.endsWith(".kotlin_module")) {
                    String prev = kotlinModules.putIfAbsent(name, owner);
                    if (prev != null && !prev.equals(owner))
                        System.err.println("[aar] WARNING: " + name + " of " + owner + " clashes with " + prev);
                }
                if (!written.add(name)) continue; // an earlier AAR on the class path already gave it
                Path out = dest.resolve(name).normalize();
                // The same escape check as in unzip.
                if (!out.startsWith(dest)) throw new IOException("bad entry " + name);
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                n++;
            }
        }
        return n;
    }

    /**
     * When the root element has no package attribute, DOM getAttribute gives "", which main reads
     * as no package.
     */
    static String manifestPackage(Path manifest) throws Exception {
        var dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        return dbf.newDocumentBuilder().parse(manifest.toFile()).getDocumentElement().getAttribute("package");
    }

    /**
     * True only if some regular file lies anywhere below, so a res or assets folder that holds
     * only empty sub-folders is never passed to aapt.
     */
    static boolean hasFiles(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return false;
        try (var s = Files.walk(dir)) { return s.anyMatch(Files::isRegularFile); }
    }

    /**
     * Files.walk yields each folder before its contents, so the folder exists before its files are
     * copied. With overwrite false an existing file is kept, which gives first-writer-wins when
     * library assets follow the app's. A missing source does nothing.
     */
    static void copyTree(Path from, Path to, boolean overwrite) throws IOException {
        if (!Files.isDirectory(from)) return;
        try (var s = Files.walk(from)) {
            for (Path f : (Iterable<Path>) s::iterator) {
                Path t = to.resolve(from.relativize(f).toString());
                if (Files.isDirectory(f)) Files.createDirectories(t);
                else if (overwrite || !Files.exists(t)) Files.copy(f, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Reverse path order puts "x/y/z" before "x/y", so files and sub-folders are deleted before
     * the folder that holds them; File.delete reports a failure only by returning false, and that
     * result is ignored.
     */
    static void deleteTree(Path d) throws IOException {
        if (!Files.exists(d)) return;
        try (var s = Files.walk(d)) {
            s.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        }
    }

    // ---------------------------------------------------------------------------------------------
    // aapt (v1, Android 10) + framework-res.apk of API 29 cannot compile some resources of newer AARs.
    // The AARs' res/ folders are rewritten in place once, right after unpacking:
    //  * aapt2-only syntax: <id name="x"/> -> <item type="id" name="x"/>; <macro> inlined and removed;
    //    <dimen>30%</dimen> -> <item type="dimen" format="fraction">; @id/x (declared further down) -> @+id/x
    //  * <attr name="android:x" format=...> in a styleable -> format dropped (aapt1: "already defined")
    //  * android:x not public in the framework (API > 29) -> in a styleable renamed to a local attr
    //    android_x (same R.styleable field name, so library code still links; never set);
    //    style items, XML attributes and values that name it or reference an unknown @android:/?android:
    //    resource are dropped; a file in a -vNN folder (NN > framework API) that needs one is dropped whole.
    //  Everything dropped or renamed is logged in sanitize-log.txt.
    static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    /**
     * Public framework resources as "type/name", such as "attr/textColor"; until loadFramework
     * fills it, every android: name would count as unknown.
     */
    static Set<String> fw = new HashSet<>();
    /**
     * Resource folders with a -vNN qualifier above this level are the ones whose files may be
     * dropped whole; main overrides it from frameworkApi before anything reads it.
     */
    static int fwApi = 29; // framework-res.apk of Debian's android-framework-res (Android 10)
    /**
     * Files rewritten or deleted by this run; main calls pruneDangling only when it is above zero.
     */
    static int sanitized = 0;
    /**
     * Appended to sanitize-log.txt at the end, so entries from earlier runs are kept.
     */
    static List<String> sanitizeLog = new ArrayList<>();

    /**
     * The cache is used when its modification time is not older than the apk's; otherwise every
     * spec line with the 0x40000000 public flag becomes an entry, so "spec resource 0x01010000
     * android:attr/theme: flags=0x40000000" gives "attr/theme". The result is written back sorted.
     */
    static void loadFramework(Path apk, Path cache) throws Exception {
        if (Files.exists(cache) && Files.getLastModifiedTime(cache).compareTo(Files.getLastModifiedTime(apk)) >= 0) {
            fw.addAll(Files.readAllLines(cache));
            return;
        }
        // Merging stderr into stdout lets one reader drain both, so aapt cannot stall on a full
        // error pipe while only stdout is read.
        Process pr = new ProcessBuilder(a.getOrDefault("aapt", "aapt"), "dump", "resources", apk.toString())
                .redirectErrorStream(true).start();
        Pattern spec = Pattern.compile("spec resource 0x[0-9a-f]+ android:(\\w+)/([\\w.]+): flags=0x([0-9a-f]+)");
        try (BufferedReader r = new BufferedReader(new InputStreamReader(pr.getInputStream()))) {
            for (String line; (line = r.readLine()) != null; ) {
                Matcher m = spec.matcher(line);
                if (m.find() && (Long.parseLong(m.group(3), 16) & 0x40000000L) != 0) fw.add(m.group(1) + "/" + m.group(2));
            }
        }
        // A nonzero exit or no public entry at all is fatal, since an empty fw would make every
        // android: reference look unknown and drop far too much.
        if (pr.waitFor() != 0 || fw.isEmpty()) throw new IOException("cannot read " + apk + " with aapt");
        Files.write(cache, new TreeSet<>(fw));
    }

    /**
     * Group 1 is '@' or '?', group 2 the optional type and group 3 the name; "?android:attr/x" and
     * "?android:x" both match.
     */
    static final Pattern REF = Pattern.compile("([@?])android:(?:(\\w+)/)?([\\w.]+)");

    /** The first reference in v to an android resource that framework-res does not have, or null. */
    static String unknownRef(String v) {
        // A value without "android:" is returned null at once, without running the pattern.
        if (v == null || v.indexOf("android:") < 0) return null;
        Matcher m = REF.matcher(v);
        while (m.find()) {
            if (m.start() > 0 && v.charAt(m.start() - 1) == '*') continue; // private @*android:
            // A '?' reference without a type is an attr, so "?android:textColorPrimary" is looked
            // up as "attr/textColorPrimary"; an '@' reference without a type is skipped. The whole
            // match is returned and serves as the reason in the log.
            String type = m.group(2) != null ? m.group(2) : ("?".equals(m.group(1)) ? "attr" : null);
            if (type == null) continue;
            if (!fw.contains(type + "/" + m.group(3))) return m.group();
        }
        return null;
    }

    /**
     * Takes the name without its "android:" prefix.
     */
    static boolean knownAttr(String name) { return fw.contains("attr/" + name); }

    // <macro name="m">value</macro> (aapt2 only): inlined wherever @macro/m is used, then removed
    static Map<String, String> macros = new HashMap<>();
    /**
     * Group 1 is the macro name looked up in macros.
     */
    static final Pattern MACRO_REF = Pattern.compile("@macro/([\\w.]+)");

    static String expandMacros(String v) {
        for (int depth = 0; depth < 10 && v != null && v.contains("@macro/"); depth++) {
            Matcher m = MACRO_REF.matcher(v);
            StringBuilder sb = new StringBuilder();
            while (m.find()) {
                String body = macros.get(m.group(1));
                // quoteReplacement keeps '$' and '\' in a macro body literal instead of reading
                // them as group references.
                m.appendReplacement(sb, Matcher.quoteReplacement(body != null ? body.trim() : m.group()));
            }
            m.appendTail(sb);
            v = sb.toString();
        }
        return v;
    }

    static boolean expandMacrosIn(Node n) {
        boolean changed = false;
        if (n instanceof Text && n.getNodeValue().contains("@macro/")) {
            n.setNodeValue(expandMacros(n.getNodeValue()));
            changed = true;
        }
        if (n instanceof Element) {
            NamedNodeMap attrs = n.getAttributes();
            for (int i = 0; i < attrs.getLength(); i++) {
                Attr at = (Attr) attrs.item(i);
                if (at.getValue().contains("@macro/")) { at.setValue(expandMacros(at.getValue())); changed = true; }
            }
        }
        for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) changed |= expandMacrosIn(c);
        return changed;
    }

    /** API level of a resource folder's -vNN qualifier, or 0. */
    static int folderApi(String folder) {
        // "drawable-v21" gives 21 and "values-night-v31" gives 31; the qualifier must end at '-'
        // or at the end of the name. Folders without one give 0, so they never exceed fwApi.
        Matcher m = Pattern.compile("-v(\\d+)(?:-|$)").matcher(folder);
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    /**
     * Returns a snapshot rather than the live node list, so callers can remove or replace children
     * while they loop over it.
     */
    static List<Element> children(Element e) {
        List<Element> out = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) out.add((Element) n);
        return out;
    }

    /**
     * Logs the tag and its name attribute, which is empty when absent, before the element is
     * detached.
     */
    static void drop(Element e, String why, Path file) {
        sanitizeLog.add(file + ": dropped <" + e.getTagName() + " name=\"" + e.getAttribute("name") + "\"> (" + why + ")");
        e.getParentNode().removeChild(e);
    }

    static boolean sanitizeValues(Document d, Path file) {
        Element root = d.getDocumentElement();
        // Macros are expanded over the whole document first, so every later check sees final
        // values.
        boolean changed = expandMacrosIn(root);
        for (Element e : children(root)) {
            String tag = e.getTagName();
            // The body has already been inlined above, so the definition can go; aapt1 does not
            // accept the tag.
            if (tag.equals("macro")) {
                root.removeChild(e);
                changed = true;
            } else if (tag.equals("dimen") && e.getTextContent().trim().matches("-?[0-9.]+%p?")) {
                // aapt2 takes a fraction in <dimen>; aapt1 only as an <item> with format="fraction"
                Element item = d.createElement("item");
                item.setAttribute("type", "dimen");
                item.setAttribute("format", "fraction");
                item.setAttribute("name", e.getAttribute("name"));
                item.setTextContent(e.getTextContent().trim());
                root.replaceChild(item, e);
                changed = true;
            } else if (tag.equals("id")) {
                Element item = d.createElement("item");
                item.setAttribute("type", "id");
                item.setAttribute("name", e.getAttribute("name"));
                root.replaceChild(item, e);
                changed = true;
            } else if (tag.equals("declare-styleable")) {
                for (Element at : children(e)) {
                    String n = at.getAttribute("name");
                    if (!at.getTagName().equals("attr") || !n.startsWith("android:")) continue;
                    // substring(8) strips "android:".
                    String x = n.substring(8);
                    if (knownAttr(x)) {
                        // A public framework attr is referred to without a format or enum/flag
                        // children, since redefining it is what aapt1 rejects.
                        if (at.hasAttribute("format") || at.hasChildNodes()) {
                            at.removeAttribute("format");
                            while (at.getFirstChild() != null) at.removeChild(at.getFirstChild());
                            changed = true;
                        }
                    } else {
                        // With a format, the renamed entry declares a new local attr instead of
                        // pointing at one that nowhere exists; a wide format is supplied when the
                        // original gave none.
                        at.setAttribute("name", "android_" + x);
                        if (!at.hasAttribute("format") && !at.hasChildNodes())
                            at.setAttribute("format", "reference|string|color|dimension|boolean|integer|float|fraction");
                        sanitizeLog.add(file + ": styleable " + e.getAttribute("name") + ": android:" + x + " -> local attr android_" + x);
                        changed = true;
                    }
                }
            } else if (tag.equals("style")) {
                // An unknown parent drops the whole style; otherwise its items are checked one by
                // one.
                String why = unknownRef(e.getAttribute("parent"));
                if (why != null) { drop(e, why, file); changed = true; continue; }
                for (Element it : children(e)) {
                    String n = it.getAttribute("name");
                    // The continue skips the value check, since the item is already gone.
                    if (n.startsWith("android:") && !knownAttr(n.substring(8))) { drop(it, n, file); changed = true; continue; }
                    why = unknownRef(it.getTextContent());
                    if (why != null) { drop(it, why, file); changed = true; }
                }
            } else if (!tag.equals("attr") && !tag.equals("eat-comment") && !tag.equals("skip")) {
                String why = unknownRef(e.getTextContent());
                if (why != null) { drop(e, why, file); changed = true; }
            }
        }
        return changed;
    }

    /**
     * Attributes are visited from the last index down, because removing one shifts the later ones
     * in the NamedNodeMap and a forward loop would skip the next attribute.
     */
    static boolean sanitizeXml(Element e, Path file) {
        boolean changed = false;
        NamedNodeMap attrs = e.getAttributes();
        for (int i = attrs.getLength() - 1; i >= 0; i--) {
            Attr at = (Attr) attrs.item(i);
            if (at.getName().startsWith("xmlns")) continue;
            // aapt1 cannot see an id that is declared (@+id) further down the file: declare it where used
            if (at.getValue().startsWith("@id/")) { at.setValue("@+id/" + at.getValue().substring(4)); changed = true; }
            // Checks the value as rewritten above; an attribute in the android namespace that fw
            // lacks is dropped even when its value is fine.
            String why = null;
            if (ANDROID_NS.equals(at.getNamespaceURI()) && !knownAttr(at.getLocalName())) why = "android:" + at.getLocalName();
            if (why == null) why = unknownRef(at.getValue());
            if (why != null) {
                sanitizeLog.add(file + ": <" + e.getTagName() + "> dropped attribute " + at.getName() + " (" + why + ")");
                e.removeAttributeNode(at);
                changed = true;
            }
        }
        // Recursion uses the children snapshot.
        for (Element c : children(e)) changed |= sanitizeXml(c, file);
        return changed;
    }

    /**
     * Runs once for each freshly unpacked AAR.
     */
    static void sanitizeRes(Path res) throws Exception {
        if (!Files.isDirectory(res)) return;
        var dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        var tf = TransformerFactory.newInstance();
        List<Path> files;
        // A sorted walk keeps the processing order, and so the log order, the same from run to
        // run.
        try (var s = Files.walk(res)) { files = s.filter(f -> f.toString().endsWith(".xml")).sorted().toList(); }
        // Cleared for each AAR, so one AAR's macros never expand into another's files.
        macros.clear();
        // Pass 1 collects every macro before anything is expanded, so a use in a file sorted
        // before the macro's definition still expands; files without "<macro" in their text are
        // not parsed.
        for (Path f : files) { // pass 1: macros
            String folder = f.getParent().getFileName().toString();
            if (!(folder.equals("values") || folder.startsWith("values-"))) continue;
            String text = Files.readString(f);
            if (!text.contains("<macro")) continue;
            Document d = dbf.newDocumentBuilder().parse(f.toFile());
            for (Element e : children(d.getDocumentElement()))
                if (e.getTagName().equals("macro")) macros.put(e.getAttribute("name"), e.getTextContent());
        }
        for (Path f : files) { // pass 2
            String folder = f.getParent().getFileName().toString();
            // raw/ holds arbitrary files that are not resource XML and is left untouched.
            if (folder.startsWith("raw")) continue;
            Document d = dbf.newDocumentBuilder().parse(f.toFile());
            boolean values = folder.equals("values") || folder.startsWith("values-");
            boolean changed;
            if (values) {
                changed = sanitizeValues(d, f);
            } else {
                changed = expandMacrosIn(d.getDocumentElement());
                // Marks where this file's log entries begin, so they can be told apart from
                // earlier ones.
                int before = sanitizeLog.size();
                changed |= sanitizeXml(d.getDocumentElement(), f);
                // a file only for API > framework level that needs what the framework lacks: leave it out,
                // the unversioned variant (if any) is used instead
                if (sanitizeLog.size() > before && folderApi(folder) > fwApi) {
                    // The file's attribute-drop entries are replaced by the single entry for the
                    // file.
                    sanitizeLog.subList(before, sanitizeLog.size()).clear();
                    sanitizeLog.add(f + ": file dropped (API " + folderApi(folder) + " resource needing newer framework resources)");
                    Files.delete(f);
                    sanitized++;
                    continue;
                }
            }
            // Unchanged files are not rewritten; changed ones are written back as UTF-8 by an
            // identity transform.
            if (changed) {
                var t = tf.newTransformer();
                t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
                try (OutputStream o = Files.newOutputStream(f)) { t.transform(new DOMSource(d), new StreamResult(o)); }
                sanitized++;
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // After the drops above, resources of -vNN folders (NN > framework API) may point at resources that
    // exist no more (e.g. Material's dynamic palette of values-v31). Drop those too, until nothing changes.
    static final Map<String, Integer> TYPE_OF_TAG = new HashMap<>();
    static {
        // Value tags whose tag name is also the resource type; only the keys are used.
        for (String t : List.of("string", "color", "dimen", "bool", "integer", "style", "plurals", "fraction",
                "drawable", "attr", "id")) TYPE_OF_TAG.put(t, 0);
    }
    /**
     * Groups: sigil, '+', package, type, name; "?colorPrimary" and "?attr/colorPrimary" both give
     * attr/colorPrimary.
     */
    static final Pattern LOCAL_REF = Pattern.compile("([@?])(\\+?)(?:([\\w.]+):)?(?:(\\w+)/)?([\\w.]+)");

    /**
     * An <item> takes its type attribute; string-array, integer-array and array all give "array".
     * Any other tag, such as declare-styleable, gives null and is not counted here.
     */
    static String defTypeOf(Element e) {
        String tag = e.getTagName();
        if (tag.equals("item")) return e.getAttribute("type");
        if (tag.endsWith("array")) return "array";
        return TYPE_OF_TAG.containsKey(tag) ? tag : null;
    }

    /**
     * Layouts and other XML declare ids inline with "@+id/x"; each one counts as a definition of
     * id/x.
     */
    static void collectIds(Node n, Map<String, Integer> defined) {
        if (n instanceof Element) {
            NamedNodeMap attrs = n.getAttributes();
            for (int i = 0; i < attrs.getLength(); i++) {
                String v = attrs.item(i).getNodeValue();
                if (v.startsWith("@+id/")) defined.merge("id/" + v.substring(5), 1, Integer::sum);
            }
        }
        for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) collectIds(c, defined);
    }

    static List<String> localRefs(String v) {
        List<String> out = new ArrayList<>();
        if (v == null || (v.indexOf('@') < 0 && v.indexOf('?') < 0)) return out;
        Matcher m = LOCAL_REF.matcher(v.trim());
        while (m.find()) {
            // "@+id/x" declares rather than refers, and "@android:..." belongs to the framework;
            // both are skipped.
            if (!m.group(2).isEmpty() || "android".equals(m.group(3))) continue; // @+id, framework
            // The index is taken in the trimmed string, the same text the matcher runs on, so a
            // private "@*" reference is skipped.
            if (m.start() > 0 && v.trim().charAt(m.start() - 1) == '*') continue;
            String type = m.group(4) != null ? m.group(4) : ("?".equals(m.group(1)) ? "attr" : null);
            if (type == null || type.equals("null") || type.equals("empty")) continue;
            out.add(type + "/" + m.group(5));
        }
        return out;
    }

    static List<String> refsIn(Node n) {
        List<String> out = new ArrayList<>();
        if (n instanceof Text) out.addAll(localRefs(n.getNodeValue()));
        if (n instanceof Element) {
            NamedNodeMap attrs = n.getAttributes();
            for (int i = 0; i < attrs.getLength(); i++) {
                Attr at = (Attr) attrs.item(i);
                // Every attribute except name is scanned, since name declares the resource rather
                // than referring to one.
                if (at.getName().equals("parent") || !at.getName().equals("name")) out.addAll(localRefs(at.getValue()));
            }
        }
        for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) out.addAll(refsIn(c));
        return out;
    }

    /**
     * Counts definitions of each "type/name" over the app's res and all AAR res, then drops
     * resources in folders above fwApi that refer to a name with no definition left. Counts rather
     * than a set matter: a color defined in values and in values-v31 has count 2, so dropping the
     * v31 copy leaves 1 and references to it still resolve.
     */
    static void pruneDangling(List<Path> resDirs) throws Exception {
        var dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        Map<String, Integer> defined = new HashMap<>();
        Map<Path, Document> docs = new LinkedHashMap<>();
        for (Path res : resDirs) {
            if (!Files.isDirectory(res)) continue;
            List<Path> files;
            try (var s = Files.walk(res)) { files = s.filter(Files::isRegularFile).sorted().toList(); }
            for (Path f : files) {
                String folder = f.getParent().getFileName().toString();
                // "drawable-v23" gives "drawable"; "values-night" gives "values".
                String ftype = folder.contains("-") ? folder.substring(0, folder.indexOf('-')) : folder;
                String fname = f.getFileName().toString();
                // Hidden files are not resources.
                if (fname.startsWith(".")) continue;
                if (!ftype.equals("values")) {
                    // "ic.9.png" and "ic.png" both give "ic"; "a.xml" gives "a".
                    String base = fname.replaceAll("(\\.9)?\\.[^.]+$", "");
                    defined.merge((ftype.equals("mipmap") ? "mipmap" : ftype) + "/" + base, 1, Integer::sum);
                    if (fname.endsWith(".xml") && !ftype.equals("raw")) {
                        Document d = dbf.newDocumentBuilder().parse(f.toFile());
                        collectIds(d, defined);
                        // Only XML files in folders above fwApi are kept parsed as drop
                        // candidates; all others just contribute definitions.
                        if (folderApi(folder) > fwApi) docs.put(f, d);
                    }
                    continue;
                }
                if (!fname.endsWith(".xml")) continue;
                Document d = dbf.newDocumentBuilder().parse(f.toFile());
                for (Element e : children(d.getDocumentElement())) {
                    String t = defTypeOf(e);
                    if (t != null) defined.merge(t + "/" + e.getAttribute("name"), 1, Integer::sum);
                    if (e.getTagName().equals("declare-styleable")) {
                        defined.merge("styleable/" + e.getAttribute("name"), 1, Integer::sum);
                        for (Element at : children(e))
                            if (!at.getAttribute("name").startsWith("android:")) defined.merge("attr/" + at.getAttribute("name"), 1, Integer::sum);
                    }
                }
                if (folderApi(folder) > fwApi) docs.put(f, d);
            }
        }
        Set<Path> dirty = new HashSet<>(), deleted = new HashSet<>();
        boolean changed = true;
        // A drop lowers counts, which can leave other resources pointing at nothing, so rounds
        // repeat until one drops nothing.
        while (changed) {
            changed = false;
            for (var en : docs.entrySet()) {
                Path f = en.getKey();
                // A file already dropped stays in docs but is skipped in later rounds.
                if (deleted.contains(f)) continue;
                Document d = en.getValue();
                String folder = f.getParent().getFileName().toString();
                boolean values = folder.startsWith("values");
                if (values) {
                    for (Element e : children(d.getDocumentElement())) {
                        String missing = refsIn(e).stream().filter(r -> defined.getOrDefault(r, 0) <= 0).findFirst().orElse(null);
                        if (missing == null) continue;
                        String t = defTypeOf(e);
                        // The dropped element's own definition is withdrawn, so anything that
                        // needed it fails in a later round.
                        if (t != null) defined.merge(t + "/" + e.getAttribute("name"), -1, Integer::sum);
                        drop(e, "needs dropped " + missing, f);
                        dirty.add(f);
                        changed = true;
                    }
                } else {
                    // Outside values, one missing reference anywhere in the file drops the whole
                    // file.
                    String missing = refsIn(d.getDocumentElement()).stream().filter(r -> defined.getOrDefault(r, 0) <= 0).findFirst().orElse(null);
                    if (missing == null) continue;
                    // These folders always contain '-', since folderApi above fwApi needs a "-vNN"
                    // qualifier.
                    String ftype = folder.substring(0, folder.indexOf('-'));
                    defined.merge(ftype + "/" + f.getFileName().toString().replaceAll("\\.xml$", ""), -1, Integer::sum);
                    sanitizeLog.add(f + ": file dropped (needs dropped " + missing + ")");
                    deleted.add(f);
                    changed = true;
                }
            }
        }
        var tf = TransformerFactory.newInstance();
        // Deleting and rewriting wait until the loop ends, so each file is touched at most once
        // and a file both edited and dropped is only deleted.
        for (Path f : deleted) Files.delete(f);
        for (Path f : dirty) {
            if (deleted.contains(f)) continue;
            var t = tf.newTransformer();
            t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            try (OutputStream o = Files.newOutputStream(f)) { t.transform(new DOMSource(docs.get(f)), new StreamResult(o)); }
        }
    }

    public static void main(String[] args) throws Exception {
        // An argument without '=' makes substring throw, stopping the run.
        for (String s : args) { int i = s.indexOf('='); a.put(s.substring(0, i), s.substring(i + 1)); }
        long t0 = System.currentTimeMillis();
        List<Path> main = readList(p("mainAars"));
        List<Path> all = readList(p("allAars"));
        // Main AARs come first and test-only ones after, each path kept at its first position;
        // with first-writer-wins this order decides which copy of a class survives.
        LinkedHashSet<Path> ordered = new LinkedHashSet<>(main);
        ordered.addAll(all);
        Set<Path> mainSet = new HashSet<>(main);
        Path work = p("work"), classes = p("classes"), testClasses = p("testClasses");
        Files.createDirectories(work); Files.createDirectories(classes); Files.createDirectories(testClasses);
        // Read before loadFramework and any sanitizing, both of which use fwApi.
        if (a.containsKey("frameworkApi")) fwApi = Integer.parseInt(a.get("frameworkApi"));
        // The cache file carries the apk's file name, so a different framework apk gets its own
        // cache.
        loadFramework(p("framework"), work.resolve("framework-public-" + p("framework").getFileName() + ".txt"));

        List<Path> resDirs = new ArrayList<>();
        LinkedHashSet<String> packages = new LinkedHashSet<>();
        List<Path> assetDirs = new ArrayList<>();
        Set<String> writtenMain = new HashSet<>(), writtenTest = new HashSet<>();
        Map<String, String> kotlinModules = new HashMap<>();
        int classCount = 0;
        for (Path aar : ordered) {
            String name = dirName(aar);
            Path dir = work.resolve(name);
            Path stamp = dir.resolve(".unpacked");
            // The stamp is written last, so an interrupted unpack leaves none and is redone from a
            // clean folder; an AAR newer than its stamp is also redone.
            if (!Files.exists(stamp) || Files.getLastModifiedTime(stamp).compareTo(Files.getLastModifiedTime(aar)) < 0) {
                deleteTree(dir);
                unzip(aar, dir);
                sanitizeRes(dir.resolve("res"));
                Files.write(stamp, new byte[0]);
            }
            boolean isMain = mainSet.contains(aar);
            Path dest = isMain ? classes : testClasses;
            Set<String> written = isMain ? writtenMain : writtenTest;
            // This only works because ordered lists every main AAR first, so writtenMain is
            // complete by the time any test-only AAR arrives.
            if (!isMain) written.addAll(writtenMain); // test-only AARs never shadow main ones
            List<Path> jars = new ArrayList<>();
            if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
            Path libs = dir.resolve("libs");
            if (Files.isDirectory(libs)) try (var s = Files.list(libs)) {
                s.filter(f -> f.toString().endsWith(".jar")).sorted().forEach(jars::add);
            }
            for (Path j : jars) classCount += unpackJar(j, dest, written, name, kotlinModules);
            // This order is the order of the -S folders given to aapt.
            if (hasFiles(dir.resolve("res"))) resDirs.add(dir.resolve("res"));
            if (hasFiles(dir.resolve("assets"))) assetDirs.add(dir.resolve("assets"));
            Path rtxt = dir.resolve("R.txt");
            Path mf = dir.resolve("AndroidManifest.xml");
            // Only libraries that have resource symbols need an R class.
            if (Files.exists(mf) && Files.exists(rtxt) && Files.size(rtxt) > 0) packages.add(manifestPackage(mf));
        }

        List<Path> allRes = new ArrayList<>();
        // App res comes first, both here and among aapt's -S folders.
        if (a.containsKey("res")) allRes.add(p("res"));
        allRes.addAll(resDirs);
        // On a run where every AAR was already unpacked, the files on disk were pruned by the run
        // that unpacked them.
        if (sanitized > 0) pruneDangling(allRes); // only when this run unpacked (and so sanitized) something
        if (!sanitizeLog.isEmpty()) {
            Files.write(work.resolve("sanitize-log.txt"), sanitizeLog, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            System.out.println("[aar] rewrote " + sanitized + " AAR resource files for aapt; " + sanitizeLog.size()
                    + " drops/renames logged in " + work.resolve("sanitize-log.txt"));
        }
        Path manifest = p("manifest");
        String appPackage = manifestPackage(manifest);
        // AGP 7+ projects may leave package= out of the manifest (namespace in the build) and use
        // ${applicationId}: aapt needs the attribute, so a filled-in copy is used then.
        String text = Files.readString(manifest);
        // A copy is used when package= is missing or the placeholder appears; the original
        // manifest is never changed.
        if (appPackage.isEmpty() || text.contains("${applicationId}")) {
            if (appPackage.isEmpty()) appPackage = a.getOrDefault("package", "");
            if (appPackage.isEmpty()) throw new IllegalArgumentException(manifest + " has no package=: pass package=...");
            text = text.replace("${applicationId}", appPackage);
            // The original file is parsed again, because appPackage may now come from the package
            // argument; the attribute is then put right after "<manifest".
            if (manifestPackage(manifest).isEmpty())
                text = text.replaceFirst("<manifest\\b", "<manifest package=\"" + appPackage + "\"");
            // Both aapt and the test config use this copy from here on.
            manifest = work.resolve("AndroidManifest.xml");
            Files.writeString(manifest, text);
        }
        // aapt already makes R for the manifest package through -m and -J, so it must not appear
        // among the extra packages too.
        packages.remove(appPackage);
        // R classes the app's own code imports besides its package (one resource table for all)
        if (a.containsKey("extraPackages")) packages.addAll(Arrays.asList(a.get("extraPackages").split(":")));

        // aapt takes one -A: merge assets (app first, then libraries; first one wins)
        Path mergedAssets = work.resolve("merged-assets");
        // Rebuilt each run, so assets removed from the app or a library do not linger.
        deleteTree(mergedAssets);
        Files.createDirectories(mergedAssets);
        // App assets are copied with overwrite and library assets without it, so the app's and
        // then earlier libraries' files win.
        if (a.containsKey("assets")) copyTree(p("assets"), mergedAssets, true);
        for (Path d : assetDirs) copyTree(d, mergedAssets, false);

        Path gen = p("gen"), apk = p("apk");
        // Emptied first, so R.java files of packages no longer present vanish.
        deleteTree(gen);
        Files.createDirectories(gen);
        Files.createDirectories(apk.getParent());
        // aapt1 takes the first match among several -S folders, and --auto-add-overlay lets the
        // later folders add resources the earlier ones lack.
        List<String> cmd = new ArrayList<>(List.of(a.getOrDefault("aapt", "aapt"), "package", "-f", "-m",
                "--auto-add-overlay", "--no-version-vectors",
                "-M", manifest.toString(),
                "-I", p("framework").toString(),
                "-J", gen.toString(),
                "-F", apk.toString()));
        if (a.containsKey("minSdk")) { cmd.add("--min-sdk-version"); cmd.add(a.get("minSdk")); }
        if (a.containsKey("targetSdk")) { cmd.add("--target-sdk-version"); cmd.add(a.get("targetSdk")); }
        Path appRes = a.containsKey("res") ? p("res") : null;
        if (appRes != null && Files.isDirectory(appRes)) { cmd.add("-S"); cmd.add(appRes.toString()); }
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        if (hasFiles(mergedAssets)) { cmd.add("-A"); cmd.add(mergedAssets.toString()); }
        if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
        // Saved with backslash line breaks, so the file reads as one shell command for rerunning
        // by hand.
        Files.write(work.resolve("aapt-command.txt"), String.join(" \\\n  ", cmd).concat("\n").getBytes());
        // aapt's output goes straight to the build log; a nonzero exit code is passed on by
        // System.exit, so the Maven build fails.
        Process pr = new ProcessBuilder(cmd).inheritIO().start();
        int rc = pr.waitFor();
        if (rc != 0) {
            System.err.println("[aar] aapt failed (" + rc + "); command in " + work.resolve("aapt-command.txt"));
            System.exit(rc);
        }

        Path tc = p("testConfig");
        Files.createDirectories(tc.getParent());
        Map<String, String> props = new LinkedHashMap<>();
        props.put("android_custom_package", appPackage);
        props.put("android_merged_assets", mergedAssets.toString());
        props.put("android_merged_manifest", manifest.toString());
        // Only the app's own res folder is named, or "" when no res argument was given.
        props.put("android_merged_resources", appRes != null ? appRes.toString() : "");
        props.put("android_resource_apk", apk.toString());
        StringBuilder sb = new StringBuilder("# written by tools/AarPrep.java (as the Android Gradle plugin writes it)\n");
        // Backslashes are doubled because properties files treat them as escapes, which matters
        // for Windows paths; ISO-8859-1 is the encoding Properties.load reads by default.
        props.forEach((k, v) -> sb.append(k).append('=').append(v.replace("\\", "\\\\")).append('\n'));
        Files.write(tc, sb.toString().getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
        // The +1 counts the app package, which was removed from packages.
        System.out.println("[aar] " + ordered.size() + " AARs (" + main.size() + " main), " + classCount
                + " files unpacked, " + resDirs.size() + " res dirs, R for " + (packages.size() + 1)
                + " packages, " + (System.currentTimeMillis() - t0) + " ms");
    }
}
