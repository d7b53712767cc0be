#!/usr/bin/env python3
"""Build step for an Android module under Maven (run by exec-maven-plugin in generate-sources).

Unpacks each AAR that maven-dependency-plugin copied to target/aars: its classes.jar (and libs/*.jar) go into
target/classes so that javac and the tests see them, its res/ folder and manifest package go to aapt.
Then aapt makes R (target/generated-sources/r) and the resource package target/resources.ap_, and
Robolectric's test_config.properties points at that package and the module's manifest.
usage: android.py <module dir>
"""
import os, re, shutil, subprocess, sys, zipfile

module = os.path.abspath(sys.argv[1])
target = os.path.join(module, 'target')
manifest = os.path.join(module, 'src/main/AndroidManifest.xml')
res = os.path.join(module, 'src/main/res')
assets = os.path.join(module, 'src/main/assets')
framework = '/usr/share/android-framework-res/framework-res.apk'
classes = os.path.join(target, 'classes')
os.makedirs(classes, exist_ok=True)


def unjar(data_zip, name):
    with data_zip.open(name) as f, zipfile.ZipFile(f) as jar:
        for entry in jar.namelist():
            if entry.endswith('/') or entry.startswith('META-INF/'):
                continue
            out = os.path.join(classes, entry)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            with open(out, 'wb') as o:
                o.write(jar.read(entry))


packages, res_dirs = [], []
aars = os.path.join(target, 'aars')
for aar in sorted(os.listdir(aars)) if os.path.isdir(aars) else []:
    if not aar.endswith('.aar'):
        continue
    out = os.path.join(target, 'aar', aar[:-4])
    shutil.rmtree(out, ignore_errors=True)
    with zipfile.ZipFile(os.path.join(aars, aar)) as z:
        z.extractall(out)
        for name in z.namelist():
            if name == 'classes.jar' or (name.startswith('libs/') and name.endswith('.jar')):
                unjar(z, name)
    text = open(os.path.join(out, 'AndroidManifest.xml'), encoding='utf-8').read()
    packages.append(re.search(r'package="([^"]+)"', text).group(1))
    if os.path.isdir(os.path.join(out, 'res')) and os.listdir(os.path.join(out, 'res')):
        res_dirs.append(os.path.join(out, 'res'))

gen = os.path.join(target, 'generated-sources', 'r')
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
apk = os.path.join(target, 'resources.ap_')
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-J', gen, '-M', manifest]
for d in ([res] if os.path.isdir(res) else []) + res_dirs:
    cmd += ['-S', d]
if os.path.isdir(assets):
    cmd += ['-A', assets]
own = re.search(r'package="([^"]+)"', open(manifest, encoding='utf-8').read()).group(1)
extra = sorted(set(p for p in packages if p != own))
if extra:
    cmd += ['--extra-packages', ':'.join(extra)]
cmd += ['-I', framework, '-F', apk]
subprocess.run(cmd, check=True)

config = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, 'test_config.properties'), 'w') as f:
    f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\n' % (manifest, apk))
