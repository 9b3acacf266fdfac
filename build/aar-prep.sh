#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin copied the AARs to target/aars/{main,test}.
#  1. unzips each AAR; its classes.jar (and libs/*.jar) go into target/classes (main) or target/test-classes (test scope);
#  2. runs aapt once over the app's res/ plus every AAR's res/: R.java for the app, for each library package that has
#     resources (non-empty R.txt or res/) and for com.cyrotro into target/generated-sources/r, and the resource APK
#     target/resources.ap_ (compiled manifest + resources.arsc + res/ + assets/);
#  3. writes com/android/tools/test_config.properties, through which Robolectric finds that APK.
# Needs: apt-get install -y aapt android-framework-res unzip
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
for tool in aapt unzip; do
  command -v $tool >/dev/null || { echo "$tool missing: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
done
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r
res=(-S src/main/res)          # first -S wins: the app's own resources override the libraries'
pkgs=(com.cyrotro)             # extra R class wanted by the app code
for scope in main test; do
  out=$T/classes
  if [ $scope = test ]; then out=$T/test-classes; fi
  for f in $T/aars/$scope/*.aar; do
    [ -e "$f" ] || continue
    d=$T/aar/$(basename "$f" .aar)
    unzip -q -o "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d "$out"; fi
    done
    if [ $scope = test ]; then continue; fi
    if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
      res+=(-S "$d/res")
      # androidx.core >= 1.6 names the API 31 attribute android:lStar, unknown to API 29's framework-res:
      # keep the styleable entry (core reads R.styleable.ColorStateListItem_android_lStar) as a local attribute
      if [ -f "$d/res/values/values.xml" ]; then
        sed -i 's#<attr name="android:lStar"/>#<attr format="float" name="android_lStar"/>#' "$d/res/values/values.xml"
      fi
      # aapt (v1) knows <item type="id" name="x"/> but not the newer shorthand <id name="x"/> (lifecycle 2.3+, savedstate 1.1+)
      if grep -rq '<id ' "$d/res" --include='*.xml'; then
        grep -rlZ '<id ' "$d/res" --include='*.xml' | xargs -0 sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g'
      fi
    fi
    if [ -s "$d/R.txt" ] || [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
      pkgs+=("$(grep -o ' package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
  done
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
assets=()
if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
cmd=(aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK"
     "${res[@]}" "${assets[@]}" -J $T/generated-sources/r --extra-packages "$extra" -F $T/resources.ap_)
echo "${cmd[*]}"
"${cmd[@]}"
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.cyrotro.ecp
PROPS
rm -rf $T/aars   # copied afresh by the next build, so an AAR dropped from the pom leaves no copy behind
