#!/usr/bin/env bash
# Puts the AARs' classes on the class paths and links the resources with Debian's aapt.
# $1: project root, $2: build directory (target). Called by the Maven build (generate-sources).
set -euo pipefail
root=$1; target=$2
aars=$target/aar; unpacked=$target/aar-unpacked; gen=$target/generated-sources/r
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$unpacked" "$gen" "$target/classes" "$target/test-config"
res_args=(); packages=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$unpacked/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
  fi
  if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'; fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res"); packages+=("$pkg")
  fi
done
assets=(); [ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
rm -rf "$gen"; mkdir -p "$gen"
aapt package -f -m --auto-add-overlay \
  -J "$gen" -M "$root/src/main/AndroidManifest.xml" \
  -S "$root/src/main/res" "${res_args[@]}" \
  "${assets[@]}" \
  --extra-packages "$extra" \
  -I "$framework" -F "$target/resources.ap_"
mkdir -p "$target/test-config/com/android/tools"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.lannotro.vendas.global\n' \
  "$target/resources.ap_" "$root/src/main/AndroidManifest.xml" > "$target/test-config/com/android/tools/test_config.properties"
