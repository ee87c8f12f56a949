/*
 * Prepares the Android side of a build from a project folder (first argument) and an android-all
 * jar (second argument). Library archives under target/libs put their classes into target/classes,
 * and their resource folders are rewritten and collected; archives under target/test-libs feed
 * target/test-classes. main then builds a small extra platform apk and runs aapt once over the
 * app's and libraries' resources to produce R sources and a resource apk. It writes a properties
 * file pointing the tests at that apk and the manifest, and finally compiles C sources into a
 * shared library. Every helper resolves paths against the static base and target fields, which
 * main sets first.
 */
import java.io.*;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * The Android part of the Maven build (no Android SDK here): unpacks the libraries' classes,
 * rewrites their resources into the spelling Debian's aapt v1 reads, links the app's and the
 * libraries' resources into R and a resource apk, writes Robolectric's test_config.properties and
 * compiles the native engine stand-in from stubs/engine.
 * Arguments: project folder, android-all jar.
 */
public class AndroidBuild {
    /**
     * Project folder and its target folder; main sets both before any helper that resolves paths
     * against them runs.
     */
    static Path base, target;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        target = base.resolve("target");
        Path androidAll = Paths.get(args[1]);
        Path classes = Files.createDirectories(target.resolve("classes"));
        Path testClasses = Files.createDirectories(target.resolve("test-classes"));
        Path resRoot = target.resolve("aar-res");
        // Earlier unpacked resources are removed first, because rewriteResources edits files in
        // place and stale files from a previous run would otherwise stay.
        deleteTree(resRoot);
        List<Path> resDirs = new ArrayList<>();
        // Sorted and free of duplicates, so the --extra-packages value is the same on every run.
        Set<String> packages = new TreeSet<>();
        for (Path lib : list(target.resolve("libs"))) {
            String name = lib.getFileName().toString();
            // A plain jar gives only classes; every other file is treated as an aar whose
            // non-class entries go into a folder of its own.
            if (name.endsWith(".jar")) {
                unzip(Files.newInputStream(lib), classes, n -> n.endsWith(".class"));
                continue;
            }
            // For example, foo-1.0.aar unpacks into target/aar-res/foo-1.0.
            Path dir = resRoot.resolve(name.replace(".aar", ""));
            unzip(Files.newInputStream(lib), dir, n -> !n.endsWith(".class"));
            Path jar = dir.resolve("classes.jar");
            if (Files.exists(jar)) unzip(Files.newInputStream(jar), classes, n -> n.endsWith(".class"));
            Path rtxt = dir.resolve("R.txt");
            // Only a library with a non-empty R.txt gets its manifest package, the first package
            // attribute found, passed to aapt as an extra package; a missing manifest makes
            // readString throw.
            if (Files.exists(rtxt) && Files.size(rtxt) > 0) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
                if (m.find()) packages.add(m.group(1));
            }
            if (Files.isDirectory(dir.resolve("res"))) {
                rewriteResources(dir.resolve("res"));
                resDirs.add(dir.resolve("res"));
            }
        }
        // Of each test archive only classes.jar is unpacked, into a folder named after the full
        // file name, and its classes go to test-classes.
        for (Path lib : list(target.resolve("test-libs"))) {
            Path dir = target.resolve("test-aar").resolve(lib.getFileName().toString());
            unzip(Files.newInputStream(lib), dir, n -> n.equals("classes.jar"));
            Path jar = dir.resolve("classes.jar");
            if (Files.exists(jar)) unzip(Files.newInputStream(jar), testClasses, n -> n.endsWith(".class"));
        }
        Path frameworkRes = Paths.get("/usr/share/android-framework-res/framework-res.apk");
        Path platformExtra = platformExtras(androidAll, frameworkRes);
        Path rDir = target.resolve("generated-sources/r");
        // Cleared so that R sources of packages no longer passed don't remain.
        deleteTree(rDir);
        Files.createDirectories(rDir);
        Path apk = target.resolve("resources.ap_");
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-S", base.resolve("src/main/res").toString()));
        // Each rewritten library resource folder is one more -S after the app's own.
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        // The extras apk is included before the framework apk, so the attributes and colours it
        // declares resolve too.
        cmd.addAll(List.of("-I", platformExtra.toString(), "-I", frameworkRes.toString(),
                "-J", rDir.toString(), "-F", apk.toString()));
        // The app's own package is never passed again as an extra package.
        packages.remove("de.welvelia.calctape");
        // Joined with colons, e.g. "a.b:c.d"; the flag is left out when no library package
        // remains.
        if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
        run(cmd);
        // Placed under test-classes/com/android/tools so the tests find it on the classpath at
        // that resource path.
        Path config = Files.createDirectories(testClasses.resolve("com/android/tools"));
        Files.writeString(config.resolve("test_config.properties"),
                "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + apk + "\n"
                + "android_custom_package=de.welvelia.calctape\n");
        buildNative();
    }

    /** Compiles the C stand-in of the native engine (stubs/engine) into target/native. */
    static void buildNative() throws Exception {
        // Only .c files directly inside stubs/engine count; a missing folder gives an empty list
        // through list.
        List<Path> sources = list(base.resolve("stubs/engine")).stream()
                .filter(p -> p.toString().endsWith(".c")).collect(Collectors.toList());
        // With no sources, no target/native folder is created and gcc never runs.
        if (sources.isEmpty()) return;
        Path out = Files.createDirectories(target.resolve("native"));
        String javaHome = System.getProperty("java.home");
        // The JNI headers come from the running JDK; the lib prefix and .so suffix form the file
        // name System.loadLibrary looks for on Linux.
        List<String> cmd = new ArrayList<>(List.of("gcc", "-shared", "-fPIC", "-O2", "-Wall",
                "-I" + javaHome + "/include", "-I" + javaHome + "/include/linux",
                "-o", out.resolve("libCalcTapeLibJni.so").toString()));
        for (Path s : sources) cmd.add(s.toString());
        // Placed after the sources so the linker resolves math functions they use.
        cmd.add("-lm");
        run(cmd);
    }

    /**
     * A compile-time-only package "android" declaring what API 29's framework-res lacks (lStar,
     * the system_* colours), with the ids the android-all jar gives them. Never packaged.
     */
    static Path platformExtras(Path androidAll, Path frameworkRes) throws Exception {
        Path dir = target.resolve("platform-extras");
        // Rebuilt from scratch on every run.
        deleteTree(dir);
        Path values = Files.createDirectories(dir.resolve("res/values"));
        StringBuilder sb = new StringBuilder("<resources>\n");
        // A null parent means classes load only from the jar and the bootstrap loader, not from
        // this build's classpath.
        try (URLClassLoader cl = new URLClassLoader(new URL[]{androidAll.toUri().toURL()}, null)) {
            Class<?> attr = cl.loadClass("android.R$attr");
            sb.append("<attr name=\"lStar\" format=\"float\"/>\n");
            // The id comes from the jar's android.R$attr.lStar and is printed as eight hex digits,
            // e.g. 0x1010000 becomes 0x01010000.
            sb.append(String.format("<public type=\"attr\" name=\"lStar\" id=\"0x%08x\"/>\n", attr.getField("lStar").getInt(null)));
            Class<?> color = cl.loadClass("android.R$color");
            // The framework resource table is dumped once; a colour counts as present when the
            // dump contains ":color/<name>:".
            String known = output(List.of("aapt", "dump", "resources", frameworkRes.toString()));
            for (Field f : color.getFields()) {
                // Each missing system_* colour gets a fixed black value and, through <public>, the
                // same id the jar's android.R$color assigns it.
                if (!f.getName().startsWith("system_") || known.contains(":color/" + f.getName() + ":")) continue;
                sb.append("<color name=\"").append(f.getName()).append("\">#ff000000</color>\n");
                sb.append(String.format("<public type=\"color\" name=\"%s\" id=\"0x%08x\"/>\n", f.getName(), f.getInt(null)));
            }
        }
        Files.writeString(values.resolve("values.xml"), sb.append("</resources>\n").toString());
        // The package is "android" so these resources resolve as android: references.
        Files.writeString(dir.resolve("AndroidManifest.xml"),
                "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
        Path apk = dir.resolve("platform-extras.apk");
        run(List.of("aapt", "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
                "-S", dir.resolve("res").toString(), "-I", frameworkRes.toString(), "-F", apk.toString()));
        return apk;
    }

    /** The aapt v1 spelling of library resources that it rejects as they come (see BUILD.md). */
    static void rewriteResources(Path res) throws IOException {
        // The first pass collects every macro of this res folder before any file changes, so a
        // reference in any file can be replaced; a later duplicate name overwrites an earlier one.
        Map<String, String> macros = new HashMap<>();
        // Matches only macros whose value holds no '<'.
        Pattern macro = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");
        for (Path f : xmlFiles(res)) {
            Matcher m = macro.matcher(Files.readString(f));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        for (Path f : xmlFiles(res)) {
            String s = Files.readString(f), o = s;
            String folder = f.getParent().getFileName().toString();
            // Covers values and every qualified variant such as values-night.
            if (folder.startsWith("values")) {
                // <id name="x"/> and the empty open/close form both become <item type="id"
                // name="x"/>.
                s = s.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                s = s.replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
                // Macro definitions are dropped once collected.
                s = s.replaceAll("<macro name=\"[^\"]+\">[^<]*</macro>", "");
                // Removes the format from attr declarations of android: attributes, whether format
                // comes after the name or before it.
                s = s.replaceAll("(<attr name=\"android:[^\"]+\") format=\"[^\"]*\"", "$1");
                s = s.replaceAll("<attr format=\"[^\"]*\" (name=\"android:[^\"]+\")", "<attr $1");
                // For example, <dimen name="w">50%</dimen> becomes <item name="w" type="dimen"
                // format="fraction">50%</item>.
                s = s.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>",
                        "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
            }
            // Only a reference right after a quote is changed, so each referenced id is also
            // declared.
            if (folder.startsWith("layout")) s = s.replace("\"@id/", "\"@+id/");
            if (s.contains("@macro/")) {
                Matcher m = Pattern.compile("@macro/([A-Za-z0-9_.]+)").matcher(s);
                StringBuilder out = new StringBuilder();
                while (m.find()) m.appendReplacement(out, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
                m.appendTail(out);
                s = out.toString();
            }
            // Only changed files are written back.
            if (!s.equals(o)) Files.writeString(f, s);
        }
    }

    /**
     * Walks recursively, so .xml files at any depth are returned.
     */
    static List<Path> xmlFiles(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) {
            return s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList());
        }
    }

    /**
     * A missing folder gives an empty list; direct children come back sorted by path.
     */
    static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) {
            return s.sorted().collect(Collectors.toList());
        }
    }

    static void unzip(InputStream in, Path dir, java.util.function.Predicate<String> keep) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                // Directories, entries the predicate rejects and multi-release entries under
                // META-INF/versions are skipped.
                if (e.isDirectory() || !keep.test(e.getName()) || e.getName().startsWith("META-INF/versions")) continue;
                Path out = dir.resolve(e.getName()).normalize();
                // An entry whose normalized path leaves dir, e.g. "../x", is skipped.
                if (!out.startsWith(dir.normalize())) continue;
                Files.createDirectories(out.getParent());
                // Copies only the current entry; closing the ZipInputStream also closes the stream
                // passed in.
                Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order deletes children before parents, e.g. a/b/c, then a/b, then a.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }

    static String output(List<String> cmd) throws Exception {
        // Output is read fully before waitFor, so a full pipe can't stall the process; the exit
        // code is ignored.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        p.waitFor();
        return out;
    }

    static void run(List<String> cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // On failure all output goes to stderr, and the exception names only the first two
        // arguments, e.g. "failed: aapt package".
        if (p.waitFor() != 0) {
            System.err.println(out);
            throw new IllegalStateException("failed: " + String.join(" ", cmd.subList(0, 2)));
        }
        // Successful output is echoed, cut to its first 4000 characters.
        if (!out.isBlank()) System.out.println(out.length() > 4000 ? out.substring(0, 4000) : out);
    }
}
