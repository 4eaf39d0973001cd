#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): the Android parts that Maven has no plug-in for.

Unpacks the AARs that copy-dependencies left in target/aars (their classes into target/classes,
their res/ folders for aapt), runs Debian's aapt over the app's and the libraries' resources
(R.java with final ids, R.txt and target/resources.ap_), writes an R class for each library
package from its own R.txt with the app's final ids, and the test_config.properties through
which Robolectric finds the manifest, the resources apk and the assets.

Usage: android_resources.py PROJECT_DIR FRAMEWORK_RES_APK
"""
import os, re, shutil, subprocess, sys, zipfile

base, framework = sys.argv[1], sys.argv[2]
target = os.path.join(base, "target")
aar_dir, unpacked = os.path.join(target, "aars"), os.path.join(target, "aar")
classes, gen = os.path.join(target, "classes"), os.path.join(target, "generated-sources", "r")
manifest = os.path.join(base, "src", "main", "AndroidManifest.xml")
app_res, assets = os.path.join(base, "src", "main", "res"), os.path.join(base, "src", "main", "assets")

# aapt v1 (API 29) cannot read a few forms that newer AAR resources use: rewrite them.
FIXES = [
    (re.compile(r'<id name="([^"]+)"\s*/>'), r'<item type="id" name="\1"/>'),
    (re.compile(r'<attr format="[^"]*" (name="android:[^"]+")'), r'<attr \1'),
    (re.compile(r'(<attr name="android:[^"]+")\s+format="[^"]*"'), r'\1'),
    (re.compile(r'"@id/'), '"@+id/'),
]


def unpack(aar):
    name = os.path.basename(aar)[:-4]
    out = os.path.join(unpacked, name)
    if os.path.isdir(out):
        return out
    with zipfile.ZipFile(aar) as z:
        z.extractall(out)
    jars = [os.path.join(out, "classes.jar")]
    libs = os.path.join(out, "libs")
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith(".jar")]
    for jar in jars:
        if os.path.isfile(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(classes, [m for m in z.namelist() if not m.startswith("META-INF/")])
    res = os.path.join(out, "res")
    for folder, _, files in os.walk(res):
        for f in files:
            if not f.endswith(".xml"):
                continue
            path = os.path.join(folder, f)
            text = original = open(path, encoding="utf-8").read()
            for pattern, repl in FIXES:
                text = pattern.sub(repl, text)
            if text != original:
                open(path, "w", encoding="utf-8").write(text)
    return out


def package_of(manifest_path):
    return re.search(r'package="([^"]+)"', open(manifest_path, encoding="utf-8").read()).group(1)


def symbols(r_txt):
    """R.txt rows: (java type, resource type, name, value) in file order."""
    rows = []
    for line in open(r_txt, encoding="utf-8"):
        parts = line.strip().split(" ", 3)
        if len(parts) == 4:
            rows.append(tuple(parts))
    return rows


def write_r(package, rows, final_values):
    by_type = {}
    for jtype, rtype, name, _ in rows:
        if (rtype, name) in final_values:
            by_type.setdefault(rtype, {})[name] = (jtype, final_values[(rtype, name)])
    lines = [f"package {package};", "", "public final class R {"]
    for rtype in sorted(by_type):
        lines.append(f"  public static final class {rtype} {{")
        for name, (jtype, value) in sorted(by_type[rtype].items()):
            lines.append(f"    public static final {jtype} {name} = {value};")
        lines.append("  }")
    lines.append("}")
    folder = os.path.join(gen, *package.split("."))
    os.makedirs(folder, exist_ok=True)
    open(os.path.join(folder, "R.java"), "w", encoding="utf-8").write("\n".join(lines) + "\n")


def main():
    os.makedirs(classes, exist_ok=True)
    if os.path.isdir(gen):
        shutil.rmtree(gen)
    os.makedirs(gen)
    libraries = [unpack(os.path.join(aar_dir, a)) for a in sorted(os.listdir(aar_dir)) if a.endswith(".aar")]
    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest, "-S", app_res]
    for lib in libraries:
        if os.path.isdir(os.path.join(lib, "res")) and os.listdir(os.path.join(lib, "res")):
            command += ["-S", os.path.join(lib, "res")]
    command += ["-A", assets, "-I", framework, "-J", gen, "--output-text-symbols", target,
                "-F", os.path.join(target, "resources.ap_")]
    subprocess.run(command, check=True)
    final_values = {(r, n): v for _, r, n, v in symbols(os.path.join(target, "R.txt"))}
    app_package = package_of(manifest)
    packages = {}
    for lib in libraries:
        r_txt = os.path.join(lib, "R.txt")
        if os.path.isfile(r_txt) and os.path.getsize(r_txt) > 0:
            packages.setdefault(package_of(os.path.join(lib, "AndroidManifest.xml")), []).extend(symbols(r_txt))
    for package, rows in packages.items():
        if package != app_package:
            write_r(package, rows, final_values)
    config = os.path.join(target, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w", encoding="utf-8") as f:
        f.write(f"android_merged_manifest={manifest}\nandroid_merged_resources={app_res}\n"
                f"android_merged_assets={assets}\nandroid_resource_apk={os.path.join(target, 'resources.ap_')}\n"
                f"android_custom_package={app_package}\n")


main()
