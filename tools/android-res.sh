#!/usr/bin/env bash
# Android resource step for a Maven build (no Android SDK, no Gradle).
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin
# copy-dependencies has put every AAR dependency (direct and transitive) in $TARGET/aar/*.aar.
#
#  1. unzips each AAR and makes its res/ acceptable to aapt v1 (AARs are made with aapt2);
#  2. puts each AAR's classes.jar (and libs/*.jar) into target/classes, so that kotlinc,
#     javac and surefire all see them (Maven puts no AAR on a class path);
#  3. runs Debian's aapt over src/main/res plus every AAR's res/: the app's R.java, its
#     R.txt, and the binary resources file resources.ap_ that Robolectric loads;
#  4. writes an R.java for every library package (the AAR classes use its R, which an AAR
#     does not carry) from the library's R.txt names and the app's final ids.
#
# usage: android-res.sh <project basedir> <project build dir> <app package>
# env:   AAPT (default aapt), ANDROID_FRAMEWORK_RES (default Debian's framework-res.apk, API 29)
set -euo pipefail
shopt -s nullglob

BASEDIR=$1
TARGET=$2
APP_PACKAGE=$3
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
TOOLS=$(cd "$(dirname "$0")" && pwd)

AAR_DIR=$TARGET/aar
CLASSES=$TARGET/classes
GEN=$TARGET/generated-sources/android-r
OUT=$TARGET/android
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml

command -v "$AAPT" >/dev/null || { echo "android-res.sh: $AAPT not found (apt-get install -y aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "android-res.sh: $FRAMEWORK_RES missing (apt-get install -y android-framework-res)" >&2; exit 1; }
[ -f "$MANIFEST" ] || { echo "android-res.sh: $MANIFEST missing" >&2; exit 1; }

# 1. unzip each AAR into $AAR_DIR/<artifactId>-<version>/ and fix its res/ for aapt v1
for a in "$AAR_DIR"/*.aar; do
  d=${a%.aar}
  rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
  #  - <id name="x"/> (lifecycle, savedstate, ...) -> <item type="id" name="x"/>
  #  - <attr format=".." name="android:x"/> inside a declare-styleable (constraintlayout 2)
  #    reads as a redefinition of a framework attr: drop the format
  for v in "$d"/res/values*/*.xml; do
    sed -i -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
           -e 's#<attr format="[^"]*" name="\(android:[^"]*\)"#<attr name="\1"#g' \
           -e 's#<attr name="\(android:[^"]*\)" format="[^"]*"#<attr name="\1"#g' "$v"
  done
  #  - @id/x used before the @+id/x in the same layout (material 1.3+): aapt v1 wants @+id/x
  for v in "$d"/res/layout*/*.xml; do
    sed -i 's#="@id/#="@+id/#g' "$v"
  done
done

# 2. AAR classes onto the class path. Keep META-INF/*.kotlin_module: kotlinc needs them to
#    find top-level functions such as viewModelScope.
mkdir -p "$CLASSES"
for d in "$AAR_DIR"/*/; do
  for j in "$d"classes.jar "$d"libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$CLASSES"
  done
done
rm -f "$CLASSES"/META-INF/MANIFEST.MF "$CLASSES"/META-INF/*.SF "$CLASSES"/META-INF/*.RSA "$CLASSES"/META-INF/*.DSA

# 3. aapt: app first among the -S dirs, so that its resources win over the libraries'
res_args=()
[ -d "$BASEDIR/src/main/res" ] && res_args+=(-S "$BASEDIR/src/main/res")
[ -d "$BASEDIR/stubs/res" ] && res_args+=(-S "$BASEDIR/stubs/res")     # the stand-ins' own resources
for d in "$AAR_DIR"/*/; do
  [ -d "${d}res" ] && res_args+=(-S "${d}res")
done
asset_args=()
[ -d "$BASEDIR/src/main/assets" ] && asset_args+=(-A "$BASEDIR/src/main/assets")

rm -rf "$GEN"; mkdir -p "$GEN" "$OUT"
echo "android-res.sh: aapt over ${#res_args[@]} -S args ($(( ${#res_args[@]} / 2 )) res dirs)"
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  "${res_args[@]}" \
  "${asset_args[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$GEN" \
  --output-text-symbols "$OUT" \
  -F "$OUT/resources.ap_"

# 4. one R.java per library package (AARs sharing a package share one R)
declare -A lib_rtxt=()
for d in "$AAR_DIR"/*/; do
  [ -f "${d}AndroidManifest.xml" ] || continue
  p=$(grep -o '[[:space:]]package="[^"]*"' "${d}AndroidManifest.xml" | head -1 | sed 's/.*package="\([^"]*\)"/\1/')
  [ -n "$p" ] && [ "$p" != "$APP_PACKAGE" ] || continue
  if [ -f "${d}R.txt" ]; then r="${d}R.txt"; else r="$OUT/R.txt"; fi   # no R.txt: copy every symbol
  lib_rtxt[$p]="${lib_rtxt[$p]:-} $r"
done
# the stand-ins' packages with resources of their own (stubs/res) get every symbol
for p in ${STUB_R_PACKAGES:-com.hyphenate.easeui}; do
  [ -d "$BASEDIR/stubs/res" ] && lib_rtxt[$p]="$OUT/R.txt"
done
for p in "${!lib_rtxt[@]}"; do
  mkdir -p "$GEN/${p//.//}"
  # shellcheck disable=SC2086
  awk -v pkg="$p" -f "$TOOLS/lib-r.awk" "$OUT/R.txt" ${lib_rtxt[$p]} > "$GEN/${p//.//}/R.java"
done
echo "android-res.sh: R for $APP_PACKAGE and ${#lib_rtxt[@]} library packages in $GEN"
