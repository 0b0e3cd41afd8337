#!/usr/bin/env bash
# Run by Maven (generate-sources). Puts the AAR libraries' classes into target/classes, links the app's and
# the libraries' resources with Debian's aapt into one resource APK, compiles the R classes, writes
# Robolectric's test_config.properties and lays out the sources to compile: src/main/java less the files
# named in build/excluded-sources.txt.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$FRAMEWORK" ] || { echo "needs: apt-get install aapt android-framework-res" >&2; exit 1; }
rm -rf "$T/aar" "$T/gen-r" "$T/included-sources"
mkdir -p "$T/aar" "$T/classes" "$T/gen-r" "$T/test-classes/com/android/tools"

res_dirs=() packages=()
for aar in "$T"/aars/*.aar; do
  d="$T/aar/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$d"
  for jar in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$T/classes"; fi
  done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages+=("$pkg")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt v1 against the API-29 framework: no <id> tags, no -v31+ folders, no android:lStar.
    find "$d/res" -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[1-9]|[4-9][0-9])' -exec rm -rf {} +
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item name="\1" type="id"/>#g' \
      -e 's#<attr name="android:lStar"[[:space:]]*/>##g' {} +
    res_dirs+=(-S "$d/res")
  fi
done

# The manifest linked into the resource APK (only Robolectric uses it) also declares the plain
# ComponentActivity that Compose test rules launch.
mkdir -p "$T/test-manifest"
sed 's#</application>#    <activity android:name="androidx.activity.ComponentActivity" android:exported="false" />\n    </application>#' \
  src/main/AndroidManifest.xml > "$T/test-manifest/AndroidManifest.xml"
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -vx 'com.github.zenvonia.zhihu' | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$T/test-manifest/AndroidManifest.xml" -I "$FRAMEWORK" -S src/main/res "${res_dirs[@]}" "${assets[@]}" \
  -J "$T/gen-r" -F "$T/resources.ap_" --custom-package com.github.zenvonia.zhihu --extra-packages "$extra"
find "$T/gen-r" -name R.java > "$T/r-sources.txt"
javac -nowarn -encoding UTF-8 -d "$T/classes" @"$T/r-sources.txt"

base=$(pwd)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/$T/test-manifest/AndroidManifest.xml
android_resource_apk=$base/$T/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.github.zenvonia.zhihu
PROPS

# The sources to compile: every file under src/main/java but those on the exclusion list.
(cd src/main/java && find . -name '*.kt' | sed 's#^\./##' | sort) > "$T/all-sources.txt"
{ grep -v '^#' build/excluded-sources.txt || true; } | sed '/^$/d' | sort > "$T/excluded.txt"
comm -23 "$T/all-sources.txt" "$T/excluded.txt" | while read -r f; do
  mkdir -p "$T/included-sources/$(dirname "$f")"
  ln -s "$base/src/main/java/$f" "$T/included-sources/$f"
done
