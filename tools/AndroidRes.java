/*
 * Turns the app's resources and its AAR dependencies' resources into one compiled resource APK and
 * R sources with a single aapt v1 run, and skips the whole run when a fingerprint of the inputs
 * matches the one stored beside the APK. main drives the steps in order: unpackAars extracts the
 * AARs and their jars, FW is read from aapt's dump, macros are gathered, then copyFiltered
 * rewrites each res tree through filterValues, filterXml and extractInlineXml. The static sets FW,
 * MACROS, compatAttrs and log are filled by earlier steps and read by later ones, so the steps
 * must run in this order within one process. After aapt succeeds, the app's R loses its final
 * modifiers and each library package gets a thin R that inherits the app's ids.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;

/**
 * Resource step of the plain-Maven Android build (run with `java tools/AndroidRes.java ...`, JDK 11+).
 *
 * 1. copies the app's res/ and every unpacked AAR's res/ to target/res-filtered/NN-name, filtering out what
 *    Debian's aapt v1 cannot link against framework-res.apk (API 29):
 *    - folders qualified -vNN with NN > 29 are dropped;
 *    - android:X attributes / style items for framework attrs missing from API 29 are dropped;
 *    - <attr name="android:X"/> inside a declare-styleable becomes <attr name="android_X"/> (declared once
 *      in a generated values file) so that R.styleable.Foo_android_X still exists for the library code;
 * 2. runs aapt package with app res first, AARs as overlays, -A assets, --extra-packages for every AAR with a
 *    non-empty R.txt, writing the resource APK and R.java files.
 * Arguments: key=value: manifest, res, assets, aars (comma-separated dirs), fw, work, gen, apk, minApi(optional),
 * src (optional: library R parts found there as R$type.java are not generated).
 */
public class AndroidRes {
  /**
   * Holds "type/name" keys such as "attr/layout_width", filled once in main from the framework
   * dump before any filtering reads it.
   */
  static final Set<String> FW = new HashSet<>();
  /**
   * Sorted, so the generated compat_attrs.xml lists attributes in a stable order from run to run.
   */
  static final Set<String> compatAttrs = new TreeSet<>();
  static int fwApi = 29;
  /**
   * The lookahead makes the number end a qualifier: "layout-sw600dp-v33" yields 33.
   */
  static final Pattern VQ = Pattern.compile("-v(\\d+)(?=-|$)");
  static final Pattern XML_ATTR = Pattern.compile("\\s+android:([A-Za-z0-9_]+)\\s*=\\s*\"[^\"]*\"");
  /**
   * Leading indentation and the trailing newline are part of the match, so a dropped item leaves
   * no blank line; group 2 is null for a self-closing item.
   */
  static final Pattern STYLE_ITEM =
      Pattern.compile("[ \\t]*<item\\s+name=\"android:([A-Za-z0-9_]+)\"[^>]*?(?:/>|>(.*?)</item>)[ \\t]*\\n?", Pattern.DOTALL);
  static final Pattern STYLEABLE_ATTR =
      Pattern.compile("<attr\\s+(?:format=\"[^\"]*\"\\s+)?name=\"android:([A-Za-z0-9_]+)\"(?:\\s+format=\"[^\"]*\")?\\s*/>");
  static final Pattern FW_REF = Pattern.compile("[@?]android:(?:([a-z]+)/)?([A-Za-z0-9_.]+)");
  static final List<String> log = new ArrayList<>();
  static final Map<String, String> MACROS = new HashMap<>();
  static final Pattern MACRO = Pattern.compile("[ \\t]*<macro\\s+name=\"([A-Za-z0-9_.]+)\"\\s*>(.*?)</macro>[ \\t]*\\n?", Pattern.DOTALL);
  static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
  static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*(?:/>|>\\s*</id>)");
  static final Pattern DIMEN_FRACTION = Pattern.compile("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*([-0-9.]+%p?)\\s*</dimen>");
  static final String AAPT_NS = "http://schemas.android.com/aapt";

  public static void main(String[] a) throws Exception {
    long t0 = System.currentTimeMillis();
    Map<String, String> o = new HashMap<>();
    // Every argument must contain '='; one without it makes substring(0, -1) throw.
    for (String s : a) { int i = s.indexOf('='); o.put(s.substring(0, i), s.substring(i + 1)); }
    Path manifest = Paths.get(o.get("manifest")), appRes = Paths.get(o.get("res"));
    Path work = Paths.get(o.get("work")), gen = Paths.get(o.get("gen")), apk = Paths.get(o.get("apk"));
    String fw = o.get("fw");
    Path aarRoot = Paths.get(o.get("aars"));
    unpackAars(Paths.get(o.get("aarFiles")), aarRoot.resolve("main"), Paths.get(o.get("classes")));
    if (o.containsKey("testAarFiles"))
      unpackAars(Paths.get(o.get("testAarFiles")), aarRoot.resolve("test"), Paths.get(o.get("testClasses")));
    List<Path> aarRoots = List.of(aarRoot.resolve("main"));
    Path assets = o.containsKey("assets") ? Paths.get(o.get("assets")) : null;

    List<Path> aars = new ArrayList<>();
    // Sorting fixes the AAR order, which in turn fixes the NN folder numbers and the -S order.
    for (Path r : aarRoots) try (Stream<Path> s = Files.list(r)) { s.filter(Files::isDirectory).sorted().forEach(aars::add); }

    // up-to-date check: fingerprint (path, size, mtime) of every input file; the AARs keep their ~/.m2 mtimes
    List<Path> inputs = new ArrayList<>(List.of(manifest, appRes, Paths.get("tools/AndroidRes.java"), Paths.get(o.get("aarFiles")), Paths.get(fw)));
    if (assets != null) inputs.add(assets);
    java.security.MessageDigest md = java.security.MessageDigest.getInstance("SHA-256");
    for (Path in : inputs) {
      // Missing optional inputs are skipped rather than failing the fingerprint.
      if (!Files.exists(in)) continue;
      try (Stream<Path> s = Files.walk(in)) {
        // Files are sorted so that the digest does not depend on walk order.
        for (Path f : s.filter(Files::isRegularFile).sorted().collect(Collectors.toList()))
          md.update((f + "|" + Files.size(f) + "|" + Files.getLastModifiedTime(f).toMillis() + "\n").getBytes(StandardCharsets.UTF_8));
      }
    }
    // Zero-padded to 64 hex digits, so a digest with leading zero bytes still gives a fixed-width
    // string.
    String fp = String.format("%064x", new java.math.BigInteger(1, md.digest()));
    Path fpFile = apk.resolveSibling(apk.getFileName() + ".fingerprint");
    if (Files.exists(apk) && Files.isDirectory(gen) && Files.exists(fpFile) && Files.readString(fpFile).equals(fp)) {
      System.out.println("[AndroidRes] resources up to date: " + apk);
      return;
    }
    // Removed before any work starts and written back only at the very end, so an interrupted or
    // failed run is never treated as up to date.
    Files.deleteIfExists(fpFile);

    // framework symbols, from `aapt dump resources framework-res.apk`
    Process d = new ProcessBuilder("aapt", "dump", "resources", fw).redirectErrorStream(true).start();
    Pattern spec = Pattern.compile("spec resource 0x[0-9a-f]+ android:([a-z]+)/([A-Za-z0-9_.]+):");
    try (BufferedReader br = new BufferedReader(new InputStreamReader(d.getInputStream(), StandardCharsets.UTF_8))) {
      for (String l; (l = br.readLine()) != null; ) { Matcher m = spec.matcher(l); if (m.find()) FW.add(m.group(1) + "/" + m.group(2)); }
    }
    // An empty FW would make every android: attribute look missing and strip it, so an empty dump
    // fails the run as well.
    if (d.waitFor() != 0 || FW.isEmpty()) throw new IllegalStateException("aapt dump resources failed on " + fw);

    // The work folder is rebuilt from scratch, so filtered folders from AARs that are no longer
    // present cannot reach aapt.
    deleteTree(work);
    Files.createDirectories(work);
    // aapt2 <macro>s: collected from every values file, substituted for @macro/name everywhere
    List<Path> allRes = new ArrayList<>();
    allRes.add(appRes);
    for (Path aar : aars) allRes.add(aar.resolve("res"));
    // Macros must all be known before copyFiltered runs, because one file can use a macro defined
    // in another; on a duplicate name the AAR visited last overwrites earlier definitions.
    for (Path r : allRes) {
      if (!Files.isDirectory(r)) continue;
      try (Stream<Path> s = Files.walk(r)) {
        for (Path f : s.filter(x -> x.getParent().getFileName().toString().startsWith("values") && x.toString().endsWith(".xml")).collect(Collectors.toList())) {
          Matcher m = MACRO.matcher(Files.readString(f));
          while (m.find()) MACROS.put(m.group(1), m.group(2).trim());
        }
      }
    }
    List<Path> resDirs = new ArrayList<>();
    Path appOut = work.resolve("00-app");
    if (Files.isDirectory(appRes)) { copyFiltered(appRes, appOut); resDirs.add(appOut); }
    Set<String> extraPkgs = new TreeSet<>();
    String appPkg = pkgOf(manifest);
    int n = 1;
    for (Path aar : aars) {
      Path res = aar.resolve("res");
      // A res folder that holds only empty subfolders is skipped, and n advances only for copied
      // folders, so the third copied AAR becomes "03-name".
      if (Files.isDirectory(res) && !isEmptyDir(res)) {
        Path out = work.resolve(String.format("%02d-%s", n++, aar.getFileName()));
        copyFiltered(res, out);
        resDirs.add(out);
      }
      Path rtxt = aar.resolve("R.txt");
      // The package check runs even when the AAR has no res of its own, because R.txt alone
      // decides whether the library needs an R.
      if (Files.exists(rtxt) && Files.size(rtxt) > 0) {
        String p = pkgOf(aar.resolve("AndroidManifest.xml"));
        if (p != null && !p.equals(appPkg)) extraPkgs.add(p);
      }
    }
    // compatAttrs is filled only by filterValues during the copies above, so this file must be
    // written after the loop; its wide format union lets the attribute accept whatever value the
    // library passes.
    if (!compatAttrs.isEmpty()) {
      Path c = work.resolve("99-compat/values/compat_attrs.xml");
      Files.createDirectories(c.getParent());
      StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
      for (String x : compatAttrs)
        sb.append("  <attr name=\"android_").append(x).append("\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>\n");
      Files.writeString(c.resolve(""), sb.append("</resources>\n").toString());
      resDirs.add(work.resolve("99-compat"));
    }
    Files.write(work.resolve("filter.log"), log);
    System.out.println("[AndroidRes] filtered " + resDirs.size() + " res dirs, " + log.size() + " edits (see " + work.resolve("filter.log") + ")");

    deleteTree(gen);
    Files.createDirectories(gen);
    Files.createDirectories(apk.getParent());
    // -m creates package folders under gen, and --auto-add-overlay lets overlay folders add new
    // resources rather than only override existing ones.
    List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
        "-M", manifest.toString(), "-I", fw, "-F", apk.toString(), "-J", gen.toString()));
    // -S folders go in resDirs order: the app first, then AARs by number, then 99-compat.
    for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
    if (assets != null && Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
    // The command is saved with backslash line continuations so it can be rerun by hand.
    Files.write(work.resolve("aapt-command.txt"), List.of(String.join(" \\\n  ", cmd)));
    // The first twelve elements run through "-F apk", so the -J, -S and -A parts are summarised by
    // counts.
    System.out.println("[AndroidRes] " + String.join(" ", cmd.subList(0, 12)) + " ... (" + resDirs.size() + " -S, " + extraPkgs.size() + " extra packages)");
    Process p = new ProcessBuilder(cmd).inheritIO().start();
    int rc = p.waitFor();
    // Deleting the APK on failure makes the next up-to-date check fail, because that check
    // requires the APK to exist.
    if (rc != 0) { Files.deleteIfExists(apk); System.exit(rc); }
    // one real R (app package); every library package gets an R whose nested classes extend the app's
    // (getstatic resolves inherited fields), instead of aapt --extra-packages writing ~40 copies of a multi-MB R.java
    Path appR = gen.resolve(appPkg.replace('.', '/')).resolve("R.java");
    String r = Files.readString(appR);
    // Javadoc blocks and blank lines are stripped to shrink the large generated file.
    r = r.replaceAll("(?s)/\\*\\*.*?\\*/", "").replaceAll("\\n\\s*\\n", "\n");
    List<String> types = new ArrayList<>();
    // Nested class names such as "string" or "id" are collected before the final modifiers are
    // removed, because the pattern below only matches the final form.
    Matcher tm = Pattern.compile("public static final class (\\w+) \\{").matcher(r);
    while (tm.find()) types.add(tm.group(1));
    // Removing final lets the library R classes subclass these nested classes.
    r = r.replaceAll("public static final class (\\w+) \\{", "public static class $1 {");
    Files.writeString(appR, r);
    for (String pkg : extraPkgs) {
      StringBuilder sb = new StringBuilder("package " + pkg + ";\n\n/** generated by tools/AndroidRes.java: same ids as " + appPkg + ".R */\npublic final class R {\n");
      for (String t : types) {
        // a library R part that the project's sources already hold (androidx/appcompat/R$string.java) is left out
        if (o.containsKey("src") && Files.exists(Paths.get(o.get("src"), pkg.replace('.', '/'), "R$" + t + ".java"))) continue;
        // For example, this writes "public static final class string extends com.example.R.string
        // {}" (names shown for illustration), so code that reads a library's R.string field finds
        // the inherited app id.
        sb.append("  public static final class ").append(t).append(" extends ").append(appPkg).append(".R.").append(t).append(" {}\n");
      }
      Path f = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
      Files.createDirectories(f.getParent());
      Files.writeString(f, sb.append("}\n").toString());
    }
    // The write of the fingerprint must stay last: it marks the whole output as complete.
    Files.write(work.resolve("extra-packages.txt"), extraPkgs);
    Files.writeString(fpFile, fp);
    System.out.println("[AndroidRes] R.java for " + appPkg + " + " + extraPkgs.size() + " library packages; done in " + (System.currentTimeMillis() - t0) + " ms");
  }

  /** unzip each *.aar into out/<name>/ and its classes.jar + libs/*.jar into classesDir (skips unchanged AARs) */
  static void unpackAars(Path aarFiles, Path out, Path classesDir) throws IOException {
    // With no AAR folder, nothing is unpacked and the caller's later Files.list on out must still
    // find the folder.
    if (!Files.isDirectory(aarFiles)) return;
    List<Path> files;
    try (Stream<Path> s = Files.list(aarFiles)) { files = s.filter(f -> f.toString().endsWith(".aar")).sorted().collect(Collectors.toList()); }
    Set<String> names = new HashSet<>();
    int done = 0;
    Path listFile = out.resolve(".extracted-classes");
    boolean changed = !Files.exists(listFile);
    for (Path aar : files) {
      // An AAR counts as stale when its stamp is missing or older than the .aar file itself.
      Path stamp = out.resolve(aar.getFileName().toString().replaceAll("\\.aar$", "")).resolve(".unpacked");
      if (!Files.exists(stamp) || Files.getLastModifiedTime(stamp).compareTo(Files.getLastModifiedTime(aar)) < 0) changed = true;
    }
    if (Files.isDirectory(out)) try (Stream<Path> s = Files.list(out)) {
      Set<String> want = files.stream().map(f -> f.getFileName().toString().replaceAll("\\.aar$", "")).collect(Collectors.toSet());
      // Any leftover folder whose name matches no current AAR also forces a rerun; the list file
      // is a regular file, so the isDirectory filter skips it.
      if (s.filter(Files::isDirectory).anyMatch(d -> !want.contains(d.getFileName().toString()))) changed = true;
    }
    if (!changed) { System.out.println("[AndroidRes] " + files.size() + " AARs in " + aarFiles + ": unchanged"); return; }
    // Every class file recorded by the previous extraction is deleted first, and then the jars of
    // all AARs are unzipped again below, even those whose folder was up to date.
    if (Files.exists(listFile)) for (String f : Files.readAllLines(listFile)) Files.deleteIfExists(classesDir.resolve(f));
    List<String> extracted = new ArrayList<>();
    for (Path aar : files) {
      String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
      names.add(name);
      Path dir = out.resolve(name), stamp = dir.resolve(".unpacked");
      // Only stale AAR folders are wiped and fully unzipped; fresh ones are reused.
      if (!(Files.exists(stamp) && Files.getLastModifiedTime(stamp).compareTo(Files.getLastModifiedTime(aar)) >= 0)) {
        deleteTree(dir);
        unzip(aar, dir, n -> true);
        done++;
      }
      List<Path> jars = new ArrayList<>();
      if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
      if (Files.isDirectory(dir.resolve("libs"))) try (Stream<Path> s = Files.list(dir.resolve("libs"))) { s.filter(f -> f.toString().endsWith(".jar")).forEach(jars::add); }
      for (Path j : jars)
        extracted.addAll(unzip(j, classesDir, n -> !n.startsWith("META-INF/") || (n.endsWith(".kotlin_module") || n.startsWith("META-INF/services/"))));
      // The stamp is written after extraction, so its mtime is later than the AAR's and the next
      // comparison sees it as fresh.
      Files.writeString(stamp, "");
    }
    Files.write(listFile, extracted);
    // drop folders of AARs no longer in the dependency set (their classes stay until mvn clean)
    if (Files.isDirectory(out)) try (Stream<Path> s = Files.list(out)) {
      // deleteTree also accepts plain files, so stray files other than the list file are removed
      // too.
      for (Path d : s.collect(Collectors.toList())) if (!names.contains(d.getFileName().toString()) && !d.equals(listFile)) deleteTree(d);
    }
    System.out.println("[AndroidRes] " + files.size() + " AARs in " + aarFiles + " (" + done + " unpacked) -> " + classesDir);
  }

  static List<String> unzip(Path zip, Path dest, java.util.function.Predicate<String> want) throws IOException {
    List<String> names = new ArrayList<>();
    try (java.util.zip.ZipInputStream in = new java.util.zip.ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
      for (java.util.zip.ZipEntry e; (e = in.getNextEntry()) != null; ) {
        String n = e.getName();
        if (e.isDirectory() || !want.test(n)) continue;
        // An entry whose normalized path leaves dest, such as "../x", makes the whole unzip throw
        // instead of writing outside the folder.
        Path t = dest.resolve(n).normalize();
        if (!t.startsWith(dest.normalize())) throw new IOException("bad entry " + n);
        Files.createDirectories(t.getParent());
        // The ZipInputStream is positioned at the current entry, so copy reads only that entry's
        // bytes.
        Files.copy(in, t, StandardCopyOption.REPLACE_EXISTING);
        names.add(n);
      }
    }
    return names;
  }

  static String pkgOf(Path manifest) throws IOException {
    if (!Files.exists(manifest)) return null;
    // Only the first package attribute inside the manifest tag is taken; a missing file or
    // attribute gives null.
    Matcher m = Pattern.compile("<manifest[^>]*?\\spackage=\"([^\"]+)\"", Pattern.DOTALL).matcher(Files.readString(manifest));
    return m.find() ? m.group(1) : null;
  }

  static boolean isEmptyDir(Path p) throws IOException {
    // True when no regular file exists anywhere below p, so nested empty folders still count as
    // empty.
    try (Stream<Path> s = Files.walk(p)) { return s.noneMatch(Files::isRegularFile); }
  }

  static boolean fwMissing(String type, String name) { return !FW.contains(type + "/" + name); }

  /** true if text references a framework resource that API fwApi lacks */
  static boolean badRef(String text) {
    if (text == null) return false;
    Matcher m = FW_REF.matcher(text);
    while (m.find()) {
      // A reference without a type, like "?android:colorAccent", is looked up as attr/colorAccent;
      // "@android:style/Foo" looks up style/Foo.
      String type = m.group(1) == null ? "attr" : m.group(1), name = m.group(2);
      // Id references are never reported, and neither is any text that starts with "@+".
      if (type.equals("id") || text.startsWith("@+")) continue;
      if (fwMissing(type, name)) return true;
    }
    return false;
  }

  static void copyFiltered(Path src, Path dst) throws Exception {
    try (Stream<Path> dirs = Files.list(src)) {
      for (Path dir : dirs.filter(Files::isDirectory).collect(Collectors.toList())) {
        String q = dir.getFileName().toString();
        Matcher vm = VQ.matcher(q);
        // For example, "values-v31" is dropped because 31 > fwApi, while "drawable-v21" is kept;
        // only the first -vNN qualifier is checked.
        if (vm.find() && Integer.parseInt(vm.group(1)) > fwApi) { log.add("drop dir " + dir); continue; }
        Path out = dst.resolve(q);
        Files.createDirectories(out);
        try (Stream<Path> files = Files.list(dir)) {
          for (Path f : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
            Path of = out.resolve(f.getFileName());
            // Non-XML files such as images are copied byte for byte.
            if (!f.toString().endsWith(".xml")) { Files.copy(f, of, StandardCopyOption.REPLACE_EXISTING); continue; }
            String s = substituteMacros(Files.readString(f, StandardCharsets.UTF_8));
            String t = q.startsWith("values") ? filterValues(s, f) : filterXml(s, f);
            // Files with inline aapt:attr blocks are written through the DOM by extractInlineXml
            // instead of as text; values folders never take this path.
            if (!q.startsWith("values") && t.contains(AAPT_NS) && t.contains("aapt:attr")) {
              extractInlineXml(t, of);
              log.add(f + ": extracted <aapt:attr> inline resources");
            } else Files.writeString(of, t, StandardCharsets.UTF_8);
          }
        }
      }
    }
  }

  static String filterXml(String s, Path f) {
    // Every "@id/ reference becomes a declaring "@+id/, so an id used before its declaration still
    // resolves.
    s = s.replace("\"@id/", "\"@+id/"); // aapt v1 does not see ids declared later in the same file
    Matcher m = XML_ATTR.matcher(s);
    StringBuilder sb = new StringBuilder();
    while (m.find()) {
      // The attribute is dropped when the framework lacks the attribute itself or when its value
      // points at a missing framework resource; the leading whitespace is part of the match, so no
      // double spaces remain.
      boolean drop = fwMissing("attr", m.group(1)) || badRef(m.group());
      if (drop) log.add(f + ": drop " + m.group().trim());
      m.appendReplacement(sb, drop ? "" : Matcher.quoteReplacement(m.group()));
    }
    m.appendTail(sb);
    return sb.toString();
  }

  static String substituteMacros(String s) {
    // Up to ten passes resolve macros defined through other macros; an unknown name is left as
    // written, so the loop stops after ten passes if one remains.
    for (int i = 0; i < 10 && s.contains("@macro/"); i++) {
      Matcher m = MACRO_REF.matcher(s);
      StringBuilder sb = new StringBuilder();
      while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(MACROS.getOrDefault(m.group(1), m.group())));
      m.appendTail(sb);
      s = sb.toString();
    }
    return s;
  }

  /** aapt2's inline <aapt:attr name="android:x"><child/></aapt:attr>: child -> own file in the same folder, x="@type/name" */
  static void extractInlineXml(String text, Path out) throws Exception {
    javax.xml.parsers.DocumentBuilderFactory dbf = javax.xml.parsers.DocumentBuilderFactory.newInstance();
    dbf.setNamespaceAware(true);
    org.w3c.dom.Document doc = dbf.newDocumentBuilder().parse(new org.xml.sax.InputSource(new StringReader(text)));
    // The resource type comes from the folder name before its first qualifier, so "drawable-v24"
    // gives "drawable".
    String type = out.getParent().getFileName().toString().split("-")[0];
    String base = out.getFileName().toString().replaceAll("\\.xml$", "");
    // A shared counter keeps the names unique across all recursion levels: "ic_foo__aapt_0",
    // "ic_foo__aapt_1", and so on.
    int[] counter = {0};
    extractFrom(doc, doc.getDocumentElement(), doc.getDocumentElement(), type, base, out.getParent(), counter);
    writeDom(doc, out);
  }

  static void extractFrom(org.w3c.dom.Document doc, org.w3c.dom.Element root, org.w3c.dom.Element e, String type, String base, Path dir, int[] counter) throws Exception {
    org.w3c.dom.NodeList kids = e.getChildNodes();
    // The children are walked backwards because removeChild shifts the indexes of later siblings.
    for (int i = kids.getLength() - 1; i >= 0; i--) {
      if (!(kids.item(i) instanceof org.w3c.dom.Element)) continue;
      org.w3c.dom.Element k = (org.w3c.dom.Element) kids.item(i);
      if (AAPT_NS.equals(k.getNamespaceURI()) && "attr".equals(k.getLocalName())) {
        String attr = k.getAttribute("name");
        org.w3c.dom.Element child = null;
        for (org.w3c.dom.Node c = k.getFirstChild(); c != null; c = c.getNextSibling()) if (c instanceof org.w3c.dom.Element) { child = (org.w3c.dom.Element) c; break; }
        // An aapt:attr block without an element child is simply removed.
        if (child == null) { e.removeChild(k); continue; }
        String name = base + "__aapt_" + counter[0]++;
        org.w3c.dom.Document nd = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        org.w3c.dom.Element nr = (org.w3c.dom.Element) nd.importNode(child, true);
        nd.appendChild(nr);
        // The root's xmlns declarations are copied so that prefixes such as android: still resolve
        // in the new file.
        org.w3c.dom.NamedNodeMap ra = root.getAttributes();
        for (int j = 0; j < ra.getLength(); j++) {
          org.w3c.dom.Attr x = (org.w3c.dom.Attr) ra.item(j);
          if ("http://www.w3.org/2000/xmlns/".equals(x.getNamespaceURI())) nr.setAttributeNS(x.getNamespaceURI(), x.getName(), x.getValue());
        }
        // Nested aapt:attr blocks inside the extracted child are extracted as well, using the
        // child's name as their base.
        extractFrom(nd, nr, nr, type, name, dir, counter);
        writeDom(nd, dir.resolve(name + ".xml"));
        String prefix = attr.contains(":") ? attr.substring(0, attr.indexOf(':')) : null;
        String ns = prefix == null ? null : k.lookupNamespaceURI(prefix);
        if (ns == null && prefix != null) ns = root.lookupNamespaceURI(prefix);
        // For example, android:drawable="@drawable/ic_foo__aapt_0" replaces the inline block; the
        // prefix is looked up on the block first, then on the root.
        e.setAttributeNS(ns, attr, "@" + type + "/" + name);
        e.removeChild(k);
      } else extractFrom(doc, root, k, type, base, dir, counter);
    }
  }

  static void writeDom(org.w3c.dom.Document d, Path out) throws Exception {
    javax.xml.transform.Transformer t = javax.xml.transform.TransformerFactory.newInstance().newTransformer();
    t.setOutputProperty(javax.xml.transform.OutputKeys.ENCODING, "utf-8");
    try (OutputStream os = Files.newOutputStream(out)) { t.transform(new javax.xml.transform.dom.DOMSource(d), new javax.xml.transform.stream.StreamResult(os)); }
  }

  static String filterValues(String s, Path f) {
    // The macros were already collected in main and substituted, so their definitions are removed
    // here.
    s = MACRO.matcher(s).replaceAll("");
    s = ID_TAG.matcher(s).replaceAll("<item type=\"id\" name=\"$1\"/>");
    // For example, <dimen name="x">50%</dimen> becomes <item name="x" type="dimen"
    // format="fraction">50%</item>.
    s = DIMEN_FRACTION.matcher(s).replaceAll("<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
    Matcher m = STYLE_ITEM.matcher(s);
    StringBuilder sb = new StringBuilder();
    while (m.find()) {
      // For a self-closing item, group 2 is null, so only the attribute check applies.
      boolean drop = fwMissing("attr", m.group(1)) || badRef(m.group(2));
      if (drop) log.add(f + ": drop " + m.group().trim());
      m.appendReplacement(sb, drop ? "" : Matcher.quoteReplacement(m.group()));
    }
    m.appendTail(sb);
    m = STYLEABLE_ATTR.matcher(sb.toString());
    sb = new StringBuilder();
    while (m.find()) {
      boolean bad = fwMissing("attr", m.group(1));
      if (bad) { compatAttrs.add(m.group(1)); log.add(f + ": styleable " + m.group() + " -> android_" + m.group(1)); }
      // A kept attr is also rewritten, without any format attribute, so <attr format="x"
      // name="android:foo"/> becomes <attr name="android:foo"/>.
      m.appendReplacement(sb, bad ? "<attr name=\"android_" + m.group(1) + "\"/>" : "<attr name=\"android:" + m.group(1) + "\"/>");
    }
    m.appendTail(sb);
    return sb.toString();
  }

  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    // Reverse order deletes the children before their parents, which Files.delete requires for
    // folders.
    try (Stream<Path> s = Files.walk(p)) { for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x); }
  }
}
