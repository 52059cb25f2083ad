/*
 * Build step (run by exec-maven-plugin in generate-sources): unpacks the AARs that
 * maven-dependency-plugin copied to target/aar/{main,test}, puts their classes into
 * target/classes (test-only AARs into target/test-classes), rewrites the resource forms that
 * aapt 1 rejects, and runs aapt to write R.java and target/resources.ap_.
 * Usage: java buildtools/Aars.java <basedir> <builddir>
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Turns the copied AARs and the app's own resources into compiled classes, an R.java tree and a
 * resource package, and skips all of it when nothing has changed. main hashes every input with
 * signature and compares the result with target/aar-stamp. On a mismatch it clears the old unpack,
 * calls unpack for each AAR, and unpack in turn calls extractJar and fixResources while filling
 * the shared libRes and packages lists. writeLibraryIds then scans those lists before aapt runs.
 * The stamp is written only after aapt succeeds, so a failed run is redone next time.
 */
public class Aars {
    static final Pattern ID_USE = Pattern.compile("@\\+?id/([A-Za-z0-9_.]+)");
    /**
     * The two alternatives cover type="id" written before or after name, so the name lands in
     * group 1 or group 2.
     */
    static final Pattern ID_DECL = Pattern.compile("<item[^>]*type=\"id\"[^>]*name=\"([^\"]+)\"|<item[^>]*name=\"([^\"]+)\"[^>]*type=\"id\"");

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]), target = Paths.get(args[1]);
        Path aarDir = target.resolve("aar"), unpacked = target.resolve("aar-unpacked");
        List<Path> mainAars = list(aarDir.resolve("main")), testAars = new ArrayList<>();
        Set<String> mainNames = mainAars.stream().map(p -> p.getFileName().toString()).collect(Collectors.toSet());
        // An AAR is matched by file name, so one in both folders is unpacked only into classes.
        for (Path p : list(aarDir.resolve("test"))) {
            if (!mainNames.contains(p.getFileName().toString())) testAars.add(p);
        }

        Path resDir = base.resolve("src/main/res"), assets = base.resolve("src/main/assets");
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        Path ap = target.resolve("resources.ap_"), rDir = target.resolve("generated-sources/r");
        Path classes = target.resolve("classes"), testClasses = target.resolve("test-classes");
        String signature = signature(mainAars, testAars, resDir, assets, manifest);
        Path stamp = target.resolve("aar-stamp");
        // Checking the androidx folders as well forces a rerun when the class folders were emptied
        // while the stamp remained.
        if (Files.exists(stamp) && Files.readString(stamp).equals(signature) && Files.exists(ap)
                && Files.exists(classes.resolve("androidx")) && Files.exists(testClasses.resolve("androidx"))) {
            System.out.println("AARs and resources up to date");
            return;
        }

        // Without this, files left from an earlier unpack would still be scanned and handed to
        // aapt.
        deleteTree(unpacked);
        List<Path> libRes = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        for (Path aar : mainAars) unpack(aar, unpacked, classes, libRes, packages);
        // Throwaway lists keep the resources and packages of test-only AARs away from aapt.
        for (Path aar : testAars) unpack(aar, unpacked, testClasses, new ArrayList<>(), new ArrayList<>());

        Path idsRes = unpacked.resolve("_ids/res");
        // This must run before aapt, because the generated ids file is passed as the last resource
        // folder.
        writeLibraryIds(libRes, idsRes.resolve("values/ids.xml"));

        deleteTree(rDir);
        Files.createDirectories(rDir);
        // -m creates package folders under -J. --auto-add-overlay lets later -S folders add
        // resources that the app's res lacks.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--min-sdk-version", "21", "--target-sdk-version", "29", "--no-version-vectors",
                "-M", manifest.toString(), "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-J", rDir.toString(), "-F", ap.toString(), "-S", resDir.toString()));
        if (Files.isDirectory(assets)) cmd.addAll(List.of("-A", assets.toString()));
        // aapt 1 gives the first matching -S folder precedence, so the app's res overrides the
        // libraries' res.
        for (Path r : libRes) cmd.addAll(List.of("-S", r.toString()));
        cmd.addAll(List.of("-S", idsRes.toString()));
        // This makes aapt also write an R class in each library package, with the packages joined
        // by colons.
        if (!packages.isEmpty()) cmd.addAll(List.of("--extra-packages", String.join(":", packages)));
        Process proc = new ProcessBuilder(cmd).inheritIO().start();
        // Throwing here skips the stamp write, so the next build does not treat the failed output
        // as current.
        if (proc.waitFor() != 0) throw new IllegalStateException("aapt failed");
        Files.writeString(stamp, signature);
    }

    static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return new ArrayList<>();
        try (Stream<Path> s = Files.list(dir)) {
            // Sorting gives a stable order for both the signature and the -S arguments. A missing
            // folder yields an empty list.
            return s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
    }

    static void unpack(Path aar, Path unpacked, Path classesOut, List<Path> libRes, List<String> packages) throws IOException {
        // For example, "appcompat.aar" is unpacked into aar-unpacked/appcompat.
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        Path dir = unpacked.resolve(name);
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                if (e.isDirectory()) continue;
                Path out = dir.resolve(e.getName()).normalize();
                // Entries whose normalized path leaves the AAR's folder, such as "../x", are
                // skipped.
                if (!out.startsWith(dir)) continue;
                Files.createDirectories(out.getParent());
                Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        List<Path> jars = new ArrayList<>();
        // classes.jar and every jar under libs are extracted into the same folder. Because of
        // REPLACE_EXISTING, a later jar overwrites a class at the same path.
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        if (Files.isDirectory(dir.resolve("libs"))) {
            try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
                s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
            }
        }
        for (Path jar : jars) extractJar(jar, classesOut);

        Path res = dir.resolve("res");
        Path rTxt = dir.resolve("R.txt");
        if (Files.isDirectory(res)) {
            fixResources(res);
            libRes.add(res);
        }
        // Only an AAR with a non-empty R.txt contributes its package, taken from the first
        // package="..." in its manifest.
        if (Files.exists(rTxt) && Files.size(rTxt) > 0) {
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
            if (m.find()) packages.add(m.group(1));
        }
    }

    static void extractJar(Path jar, Path out) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                // Entries under META-INF are skipped, so the jars' manifests and signature files
                // do not end up among the classes.
                if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
                Path dest = out.resolve(e.getName()).normalize();
                if (!dest.startsWith(out)) continue;
                Files.createDirectories(dest.getParent());
                Files.copy(zip, dest, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Rewrites what aapt2 wrote and aapt 1 rejects. */
    static void fixResources(Path res) throws IOException {
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) {
            files = s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList());
        }
        for (Path f : files) {
            String text = Files.readString(f, StandardCharsets.UTF_8);
            // The first rewrite turns <id name="x"/> into an id item. The other two drop the
            // format attribute from attr elements named android:..., whichever order the
            // attributes appear in.
            String fixed = text.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                    .replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                    .replaceAll("<attr format=\"[^\"]*\" (name=\"android:)", "<attr $1");
            // Only files that actually changed are written back.
            if (!fixed.equals(text)) Files.writeString(f, fixed, StandardCharsets.UTF_8);
        }
    }

    /** Declares every id the libraries use up front, since some use @id/ before its @+id/. */
    static void writeLibraryIds(List<Path> libRes, Path out) throws IOException {
        // The TreeSet keeps the written ids sorted. Declarations are collected only from values
        // folders.
        Set<String> used = new TreeSet<>(), declared = new HashSet<>();
        for (Path res : libRes) {
            List<Path> files;
            try (Stream<Path> s = Files.walk(res)) {
                files = s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList());
            }
            for (Path f : files) {
                String text = Files.readString(f, StandardCharsets.UTF_8);
                Matcher m = ID_USE.matcher(text);
                while (m.find()) used.add(m.group(1));
                // This matches qualified folders too, such as values-v21.
                if (f.getParent().getFileName().toString().startsWith("values")) {
                    Matcher d = ID_DECL.matcher(text);
                    while (d.find()) declared.add(d.group(1) != null ? d.group(1) : d.group(2));
                }
            }
        }
        // Dropping the declared ids avoids defining any id a second time. If nothing is left, the
        // file still gets an empty resources element.
        used.removeAll(declared);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String id : used) sb.append("    <item type=\"id\" name=\"").append(id).append("\"/>\n");
        sb.append("</resources>\n");
        Files.createDirectories(out.getParent());
        Files.writeString(out, sb.toString());
    }

    static String signature(List<Path> mainAars, List<Path> testAars, Path... inputs) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        // The hash covers the AAR files first, then each input's regular files in sorted order.
        List<Path> all = new ArrayList<>(mainAars);
        all.addAll(testAars);
        for (Path in : inputs) {
            // A missing input, such as an absent assets folder, adds nothing to the hash.
            if (!Files.exists(in)) continue;
            try (Stream<Path> s = Files.walk(in)) {
                s.filter(Files::isRegularFile).sorted().forEach(all::add);
            }
        }
        for (Path p : all) {
            // The path is hashed along with the bytes, so a renamed file with the same content
            // still changes the signature.
            md.update(p.toString().getBytes(StandardCharsets.UTF_8));
            md.update(Files.readAllBytes(p));
        }
        return HexFormat.of().formatHex(md.digest());
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order deletes children before their parents, so each directory is empty by
            // the time it is deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
