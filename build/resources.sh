#!/usr/bin/env bash
# Called by Maven (generate-sources). Puts the AARs' classes into target/classes, so that the
# compilers and the tests see them, and makes R and the resource package with Debian's aapt from
# src/main/res and the AARs' res/. Debian's framework-res.apk is API 29: the few library
# attributes newer than that (android:lStar) are renamed to local attributes of the same
# field name, so that the libraries' code still finds them in R.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$PWD
t=$top/target
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$top/src/main/assets" "$t/generated-sources/r" "$t/res-libs" "$t/test-classes/com/android/tools"

if [ ! -f "$t/aar/.merged" ]; then
    rm -rf "$t/aar"
    mkdir -p "$t/aar" "$t/classes"
    for f in "$t"/aar-files/*.aar; do
        d=$t/aar/$(basename "$f" .aar)
        unzip -qo "$f" -d "$d"
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            if [ -f "$j" ]; then unzip -qo "$j" -d "$t/classes"; fi
        done
    done
    touch "$t/aar/.merged"
fi

res=(-S "$top/src/main/res")
pkgs=()
for d in "$t"/aar/*/; do
    name=$(basename "$d")
    pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    if [ -s "$d/R.txt" ]; then pkgs+=("$pkg"); fi
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        rm -rf "$t/res-libs/$name"
        cp -r "$d/res" "$t/res-libs/$name"
        res+=(-S "$t/res-libs/$name")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
# aapt2 forms in the libraries' values, written as aapt reads them: <id> items, attributes named
# twice in one styleable, framework attributes given a format, forward @id references and
# fractions written as <dimen>; folders for API 30 and later, which name framework resources
# that API 29 lacks, are left out.
python3 - "$t/res-libs" <<'PY'
import pathlib, re, shutil, sys
def once(m):
    seen = set()
    def attr(a):
        if a.group(1) in seen:
            return ''
        seen.add(a.group(1))
        return a.group(0)
    s = re.sub(r'(<attr) format="[^"]*"( name="android:)', r'\1\2', m.group(0))
    return re.sub(r'<attr name="([^"]+)"(?:\s*/>|.*?</attr>)', attr, s, flags=re.S)
for d in pathlib.Path(sys.argv[1]).glob('*/*-v[3-9][0-9]*'):
    shutil.rmtree(d)
for f in pathlib.Path(sys.argv[1]).glob('*/layout*/*.xml'):
    f.write_text(f.read_text().replace('"@id/', '"@+id/'))
for f in pathlib.Path(sys.argv[1]).glob('*/values*/*.xml'):
    s = f.read_text()
    n = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
    n = re.sub(r'<declare-styleable.*?</declare-styleable>', once, n, flags=re.S)
    n = n.replace('android:lStar', 'lStar')
    n = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item name="\1" type="dimen">\2</item>', n)
    if n != s:
        f.write_text(n)
PY

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$top/src/main/AndroidManifest.xml" "${res[@]}" -A "$top/src/main/assets" \
    -I "$fw" -J "$t/generated-sources/r" -F "$t/resources.ap_" --extra-packages "$extra"

# The libraries read the renamed attribute under its framework name.
find "$t/generated-sources/r" -name R.java -print0 | xargs -0 sed -i -E \
    -e 's/int (\w*)_lStar = ([0-9]+);/int \1_android_lStar = \2; public static final int \1_lStar = \2;/'

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$top/src/main/assets
android_custom_package=com.dranevio
PROPS
