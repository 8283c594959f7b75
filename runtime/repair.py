#!/usr/bin/env python3
"""Repairs the two manifests that keep Equinox from resolving the workbench (shared/ECLIPSE.md).

Usage: repair.py BUNDLES_DIR OUT_DIR
1. batik-css and the jars it needs have no OSGi headers: they are merged into one bundle
   org.apache.batik.css that exports all their packages (org.w3c.css.sac* at 1.3.0).
2. commons-jxpath imports servlet, beanutils and JDOM packages without resolution:=optional.
"""
import glob, os, re, sys, zipfile

MERGED = ("batik-constants", "batik-css", "batik-i18n", "batik-shared-resources", "batik-util",
          "xmlgraphics-commons", "xml-apis-ext")
JXPATH_OPTIONAL = ("javax.servlet", "javax.servlet.http", "javax.servlet.jsp",
                   "org.apache.commons.beanutils", "org.jdom", "org.jdom.input")


def wrap(header, values):
    """A manifest header with one value a line; no line is over 72 bytes."""
    text = header + ": " + ",".join(values)
    lines = [text[:72]]
    text = text[72:]
    while text:
        lines.append(" " + text[:71])
        text = text[71:]
    return "\r\n".join(lines) + "\r\n"


def write_jar(path, manifest, entries):
    with zipfile.ZipFile(path, "w", zipfile.ZIP_DEFLATED) as out:
        out.writestr("META-INF/MANIFEST.MF", manifest)
        for name, data in entries.items():
            out.writestr(name, data)


def merge_batik(bundles, out_dir):
    entries, packages = {}, set()
    for prefix in MERGED:
        jar = glob.glob(os.path.join(bundles, prefix + "-[0-9]*.jar"))[0]
        with zipfile.ZipFile(jar) as source:
            for name in source.namelist():
                if name.endswith("/") or name.upper().startswith("META-INF/MANIFEST"):
                    continue
                entries.setdefault(name, source.read(name))
                if name.endswith(".class"):
                    packages.add(os.path.dirname(name).replace("/", "."))
    exports = ['%s;version="%s"' % (p, "1.3.0" if p.startswith("org.w3c.css.sac") else "1.18.0")
               for p in sorted(packages)]
    manifest = ("Manifest-Version: 1.0\r\nBundle-ManifestVersion: 2\r\n"
                "Bundle-SymbolicName: org.apache.batik.css\r\nBundle-Version: 1.18.0\r\n"
                + wrap("Export-Package", exports)
                + wrap("Import-Package", ["org.apache.commons.io;resolution:=optional",
                                          "org.apache.commons.logging;resolution:=optional"])
                + "DynamicImport-Package: *\r\n\r\n")
    write_jar(os.path.join(out_dir, "org.apache.batik.css-1.18.0.jar"), manifest, entries)


def repair_jxpath(bundles, out_dir):
    jar = glob.glob(os.path.join(bundles, "commons-jxpath-*.jar"))[0]
    with zipfile.ZipFile(jar) as source:
        manifest = source.read("META-INF/MANIFEST.MF").decode().replace("\r\n", "\n").replace("\n ", "")
        entries = {n: source.read(n) for n in source.namelist()
                   if not n.endswith("/") and n != "META-INF/MANIFEST.MF"}
    lines = []
    for line in manifest.strip().split("\n"):
        header, value = line.split(": ", 1)
        if header == "Import-Package":
            # split on commas outside quotes
            imports = re.findall(r'(?:[^,"]|"[^"]*")+', value)
            value = [i + ";resolution:=optional" if i in JXPATH_OPTIONAL else i for i in imports]
        else:
            value = [value]
        lines.append(wrap(header, value))
    write_jar(os.path.join(out_dir, os.path.basename(jar)), "".join(lines) + "\r\n", entries)


if __name__ == "__main__":
    bundles, out_dir = sys.argv[1], sys.argv[2]
    os.makedirs(out_dir, exist_ok=True)
    merge_batik(bundles, out_dir)
    repair_jxpath(bundles, out_dir)
