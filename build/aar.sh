#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (classes into one jar for javac and surefire,
# res/ for aapt), then runs Debian's aapt over the app's res and theirs: R.java for the app, its
# SDK packages and each AAR's package, and the resource package that Robolectric loads.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t=$base/target
rm -rf "$t/aar" "$t/aar-jars" "$t/aar-classes" "$t/generated-sources/r" "$t/robolectric-config"
mkdir -p "$t/aar" "$t/aar-jars" "$t/aar-classes" "$t/generated-sources/r" "$t/robolectric-config/com/android/tools"
res=(-S "$base/src/main/res")
packages=com.ixnotec.chat:com.galbevel.connect.core:com.norteria.library
for aar in "$t"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar/$name
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    # exit code 11: a jar that holds nothing but META-INF
    [ -f "$jar" ] && { unzip -qo "$jar" -d "$t/aar-classes" -x 'META-INF/*' || [ $? -eq 11 ]; }
  done
  # androidx 1.0.0 AARs (pulled in by play-services-maps) are the support 28.0.0 ones renamed: their
  # res repeats support's with attribute formats aapt calls incompatible, so only support's is
  # compiled (their R classes still come from --extra-packages).
  case $name in androidx.*-1.0.0|androidx.*-2.0.0) continue_res=0 ;; *) continue_res=1 ;; esac
  if [ $continue_res = 1 ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res+=(-S "$dir/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages=$packages:$pkg
done
(cd "$t/aar-classes" && jar cf "$t/aar-jars/aar-classes.jar" .)
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" --extra-packages "$packages" \
  -F "$t/app.ap_"
cat > "$t/robolectric-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$t/app.ap_
android_custom_package=com.dratemex
PROPS
