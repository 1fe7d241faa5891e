#!/usr/bin/env bash
# Run by exec-maven-plugin at generate-sources (after dependency:copy-dependencies put every
# AAR into target/aar-files/). For each AAR: unzip it into target/aar/<name>/, patch the
# aapt2-only syntax in its res/ so that Debian's aapt (v1) accepts it, and extract its
# classes.jar (+ libs/*.jar) into target/classes, which Maven puts on the compile and test
# class paths. Then one aapt call builds target/resources.ap_ and R.java for the app
# package and every AAR package.
# Usage: aapt.sh <project basedir> <project build directory>
set -euo pipefail
BASE=${1:?basedir}
TARGET=${2:?build directory}
AAPT=${AAPT:-aapt}
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
command -v unzip >/dev/null || { echo "unzip not found: apt-get install unzip" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }

AARS=$TARGET/aar-files
OUT=$TARGET/aar
CLASSES=$TARGET/classes
GEN=$TARGET/generated-sources/r
mkdir -p "$OUT" "$CLASSES" "$GEN"

manifest_package() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n 1; }

res_args=()
pkgs=()
for aar in "$AARS"/*.aar; do
  [ -f "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir=$OUT/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    # exit code 11 = some of the listed names are absent from this AAR: fine
    unzip -qq -o "$aar" -d "$dir" classes.jar 'libs/*.jar' 'res/*' 'assets/*' AndroidManifest.xml R.txt || [ $? -eq 11 ]
    if [ -d "$dir/res" ]; then
      # res for API 30+ (-v30, -v31, ...) names android: resources newer than framework-res (API 29)
      find "$dir/res" -mindepth 1 -maxdepth 1 -type d -regextype posix-extended \
        -regex '.*-v(3[0-9]|[4-9][0-9])(-.*)?' -exec rm -rf {} +
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
        -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' \
        -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' \
        -e 's|<attr name="android:lStar"/>|<attr name="android_lStar" format="float"/>|g' \
        -e 's|<dimen name="\([^"]*\)">\([-0-9.]*%p\{0,1\}\)</dimen>|<item name="\1" type="dimen" format="fraction">\2</item>|g' \
        {} +
      # aapt2 allows "@id/x" before the "@+id/x" that declares it; aapt v1 does not
      find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's|"@id/|"@+id/|g' {} +
    fi
    touch "$dir"
  fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] || continue
    if [ "$(unzip -p "$jar" | grep -ac 'android/support/v7/widget/')" != 0 ]; then
      # pre-androidx library (e.g. MaterialEditText): same-length byte rewrite of the
      # support-library package to androidx (a one-rule "jetifier")
      tmpd=$(mktemp -d); unzip -qq -o "$jar" -d "$tmpd"
      grep -rlaZ 'android/support/v7/widget/' "$tmpd" | xargs -0 -r sed -i 's|android/support/v7/widget/|androidx/appcompat/widget/|g'
      cp -r "$tmpd"/. "$CLASSES"/; rm -rf "$tmpd"
    else
      unzip -qq -o "$jar" -d "$CLASSES"
    fi
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  # an R class is needed for every AAR package whose R.txt lists resources (or that has no R.txt)
  if [ -f "$dir/AndroidManifest.xml" ] && { [ ! -f "$dir/R.txt" ] || [ -s "$dir/R.txt" ]; }; then
    pkg=$(manifest_package "$dir/AndroidManifest.xml")
    if [ -n "$pkg" ]; then pkgs+=("$pkg"); fi
  fi
done

app_pkg=$(manifest_package "$BASE/src/main/AndroidManifest.xml")
# the app's code imports its R from these packages too: the same R is written into each
pkgs+=(com.pxyjioq.iiu com.farmer.app com.apkmanager.client com.farmhelper.app com.resource.app app.res)
extra=$(printf '%s\n' "${pkgs[@]}" | { grep -vxF "$app_pkg" || true; } | sort -u | paste -sd: -)
args=(package -f -m --auto-add-overlay
  -M "$BASE/src/main/AndroidManifest.xml"
  -S "$BASE/src/main/res" "${res_args[@]}"
  -I "$FRAMEWORK"
  -J "$GEN"
  -F "$TARGET/resources.ap_")
[ -d "$BASE/src/main/assets" ] && args+=(-A "$BASE/src/main/assets")
[ -n "$extra" ] && args+=(--extra-packages "$extra")
echo "aapt package: ${#res_args[@]} AAR res args, extra packages: $extra" | cut -c1-200
"$AAPT" "${args[@]}"
