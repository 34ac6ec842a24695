"""Unpacks the AARs that Maven copied to target/aars, puts their classes on the class path and
runs Debian's aapt over src/main/res and preprocessed copies of the libraries' resources
(aapt 10 predates some of their attributes), producing the R classes and target/resources.ap_."""
import os, re, shutil, subprocess, sys, zipfile

target, framework = sys.argv[1], sys.argv[2]
classes = os.path.join(target, 'classes')
os.makedirs(classes, exist_ok=True)
res_dirs, packages = [], []
for name in sorted(os.listdir(os.path.join(target, 'aars'))):
    out = os.path.join(target, 'aar', name[:-4])
    if not os.path.isdir(out):
        with zipfile.ZipFile(os.path.join(target, 'aars', name)) as aar:
            aar.extractall(out)
        for jar in ['classes.jar'] + ['libs/' + j for j in os.listdir(os.path.join(out, 'libs'))] \
                if os.path.isdir(os.path.join(out, 'libs')) else ['classes.jar']:
            if os.path.exists(os.path.join(out, jar)):
                with zipfile.ZipFile(os.path.join(out, jar)) as j:
                    j.extractall(classes, [n for n in j.namelist() if not n.startswith('META-INF/')])
        res, fixed = os.path.join(out, 'res'), os.path.join(out, 'res-aapt')
        if os.path.isdir(res):
            for folder in os.listdir(res):
                api = re.search(r'-v(\d+)', folder)
                if api and int(api.group(1)) >= 31:
                    continue
                os.makedirs(os.path.join(fixed, folder))
                for f in os.listdir(os.path.join(res, folder)):
                    src, dst = os.path.join(res, folder, f), os.path.join(fixed, folder, f)
                    if not f.endswith('.xml'):
                        shutil.copy(src, dst)
                        continue
                    text = open(src, encoding='utf-8').read()
                    text = re.sub(r'<attr [^>]*name="android:[^>]*>',
                                  lambda m: re.sub(r'\s+format="[^"]*"', '', m.group(0)), text)
                    text = re.sub(r'<id name="([^"]*)"\s*/>', r'<item type="id" name="\1"/>', text)
                    if folder.startswith('layout'):
                        text = text.replace('"@id/', '"@+id/')
                    open(dst, 'w', encoding='utf-8').write(text)
    if os.path.isdir(os.path.join(out, 'res-aapt')):
        res_dirs.append(os.path.join(out, 'res-aapt'))
        manifest = open(os.path.join(out, 'AndroidManifest.xml'), encoding='utf-8').read()
        packages.append(re.search(r'package="([^"]+)"', manifest).group(1))

gen = os.path.join(target, 'generated-sources', 'r')
os.makedirs(gen, exist_ok=True)
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', 'src/main/AndroidManifest.xml',
       '-S', 'src/main/res', '-I', framework, '-J', gen, '-F', os.path.join(target, 'resources.ap_'),
       '--extra-packages', ':'.join(sorted(set(packages)))]
for d in res_dirs:
    cmd += ['-S', d]
if os.path.isdir('src/main/assets'):
    cmd += ['-A', 'src/main/assets']
subprocess.run(cmd, check=True)
