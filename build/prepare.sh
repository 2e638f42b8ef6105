#!/usr/bin/env bash
# The build's generate-sources step (run by maven-antrun-plugin): unpacks each AAR that
# maven-dependency-plugin copied to target/aars, puts its classes on the class path (target/classes),
# makes R with Debian's aapt for the app and every package the code or an AAR reads R from (compiled here,
# beside the staged build's excludes), and tells
# Robolectric where the app's manifest and merged resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/aar $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
res=(-S src/main/res)
pkgs=com.transsnet.news.more.common:com.facebook:com.news.player:com.netease.caipiao.dcsdk:com.transsion.push:com.netease.plugin.webcontainer
for aar in $t/aars/*.aar; do
  d=$t/aar/$(basename "$aar" .aar)
  if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $t/classes; done
  fi
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$pkgs" \
  -J $t/generated-sources/r -F $t/resources.ap_
mkdir -p $t/generated-sources/proto; protoc --java_out=lite:$t/generated-sources/proto src/main/proto/*.proto
find $t/generated-sources/r -name R.java > $t/r-sources.txt
javac --release 8 -nowarn -encoding UTF-8 -d $t/classes @$t/r-sources.txt
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.fentedex.news
PROPS
