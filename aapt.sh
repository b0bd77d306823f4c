#!/usr/bin/env bash
# Run by the build (generate-sources): Debian's aapt makes the resource apk and every R class in
# one run (compiled at once), each AAR's classes go on the class path, and Robolectric is told where the
# resources are.
set -euo pipefail
t=target
mkdir -p $t/generated-sources/r $t/classes $t/test-classes/com/android/tools
res=() pkgs=()
unpack() {
  rm -rf "${1%.aar}" && unzip -qo "$1" -d "${1%.aar}"
  for j in "${1%.aar}"/classes.jar "${1%.aar}"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2" -x 'META-INF/*'; done; true
}
for a in $t/aars/*.aar; do
  unpack "$a" $t/classes; d=${a%.aar}
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
for a in $t/test-aars/*.aar; do unpack "$a" $t/test-classes; done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r -F $t/resources.ap_
# Compiled here, not as a source root: beside Kotlin's view of the AARs' packages they hide the
# AARs' nested classes.
# The app's classes inline R's ids: dropping them makes the compilers build them again.
rm -rf $t/classes/hit $t/classes/app
javac -nowarn -d $t/classes $(find $t/generated-sources/r -name R.java)
cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=hit.smack.slap.sound.effect.button
EOF
