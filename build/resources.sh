#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks every AAR that maven-dependency-plugin
# copied into target/aar-files, puts their classes on the class path (target/classes),
# and makes R.java and the resource package with Debian's aapt (v1) from the app's res/
# and every AAR's res/.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/aar-res $T/generated-sources/r

for aar in $T/aar-files/*.aar; do
  dir=$T/aars/$(basename "$aar" .aar)
  [ -d "$dir" ] || { mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"; }
done

if [ ! -f $T/classes/.aar-classes ]; then
  for jar in $T/aars/*/classes.jar $T/aars/*/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d $T/classes
  done
  touch $T/classes/.aar-classes
fi

res_args=(-S src/main/res)
packages=com.altelin
for dir in $T/aars/*/; do
  name=$(basename "$dir")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages="$packages:$pkg"
  [ -d "$dir/res" ] || continue
  out=$T/aar-res/$name
  if [ ! -d "$out" ]; then
    cp -r "$dir/res" "$out"
    # aapt v1 refuses <id name=...> and a format re-declared for an android: attr.
    find "$out" -name '*.xml' -path '*values*' -exec sed -i \
      -e 's/<id name=/<item type="id" name=/g' \
      -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
  fi
  res_args+=(-S "$out")
done

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${res_args[@]}" -I $FW \
  -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages "$packages"
