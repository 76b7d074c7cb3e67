#!/usr/bin/env bash
# Run by Maven at generate-sources. Unpacks the AARs that the dependency plugin copied (classes
# into target/classes, test AARs' classes into target/test-aar-classes), then builds R and the
# resource apk that Robolectric reads with Debian's aapt 1 from src/main/res and the AARs' res.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
# Resource order: first -S wins, so each library comes before the libraries it depends on.
ORDER="material preference appcompat appcompat-resources constraintlayout recyclerview cardview
  coordinatorlayout viewpager2 slidingpanelayout drawerlayout fragment activity transition
  vectordrawable-animated vectordrawable customview window"

unpack() { # aar file, classes dir, unpack dir
  local d=$3/$(basename "$1" .aar)
  rm -rf "$d" && mkdir -p "$d" "$2" && unzip -qo "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
  done
}
for a in $T/aars/*.aar; do unpack "$a" $T/classes $T/aar; done
for a in $T/test-aars/*.aar; do unpack "$a" $T/test-aar-classes $T/test-aar; done

# Fit the libraries' res (written for aapt2) to aapt 1.
rm -rf $T/aar/*/res/*-v3[0-9]*
for f in $T/aar/*/res/values*/*.xml; do
  sed -i -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#\(<attr name="android:[^"]*"\) format="[^"]*"#\1#g' \
    -e 's#<attr format="[^"]*" \(name="android:[^"]*"\)#<attr \1#g' \
    -e 's#<dimen name="\([^"]*\)">\([^<]*%\)</dimen>#<item type="dimen" name="\1">\2</item>#g' "$f"
done

packages=() res=()
for d in $T/aar/*/; do
  if [ -s "$d/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
for d in $(for n in $ORDER; do echo $T/aar/$n-[0-9]*; done) $T/aar/*; do
  if [ -d "$d/res" ] && [[ $d != $T/aar/core-1* && " ${res[*]} " != *" $d/res "* ]]; then res+=(-S "$d/res"); fi
done
res+=(-S $T/aar/core-1*/res)

# aapt 1 cannot refer to @id/x ahead of the @+id/x that declares it: declare them all first.
mkdir -p $T/ids-res/values
{ echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_]+' src/main/res $T/aar/*/res | sort -u | sed 's#@+id/\(.*\)#<item type="id" name="\1"/>#'
  echo '</resources>'; } > $T/ids-res/values/ids.xml

R=$T/generated-sources/r
rm -rf $R $T/generated-sources/cardview-r && mkdir -p $R $T/generated-sources/cardview-r/androidx/cardview
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -S $T/ids-res \
  "${res[@]}" -I $FRAMEWORK -J $R --extra-packages "$(IFS=:; echo "${packages[*]}")" -F $T/resources.ap_
# src/main/java/androidx/cardview/R.java is left out of javac; this one is compiled in its place.
mv $R/androidx/cardview/R.java $T/generated-sources/cardview-r/androidx/cardview/
