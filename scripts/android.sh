#!/usr/bin/env bash
# Builds what Maven can't: fetches the AARs of scripts/aars.txt, unpacks their classes into
# target/classes, and has aapt2 make the resource APK and the R classes. The pom runs it first.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target; A=$T/aars
if [ ! -f $A/.done ]; then
  mkdir -p $A
  items=$(sed -E 's#^([^:]+):([^:]+):(.+)$#<artifactItem><groupId>\1</groupId><artifactId>\2</artifactId><version>\3</version><type>aar</type></artifactItem>#' scripts/aars.txt)
  cat > $T/aars-pom.xml <<POM
<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>aars</artifactId><version>1</version>
<build><plugins><plugin><artifactId>maven-dependency-plugin</artifactId><version>3.8.1</version>
<configuration><outputDirectory>$PWD/$A</outputDirectory><artifactItems>$items</artifactItems></configuration>
</plugin></plugins></build></project>
POM
  mvn -q -B -f $T/aars-pom.xml dependency:copy
  touch $A/.done
fi
rm -rf $T/classes $T/res && mkdir -p $T/classes $T/res/flat $T/gen
pkgs=()
for aar in $A/*.aar; do
  d=$T/res/$(basename "$aar" .aar); mkdir -p "$d"; unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
  sed -i 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#' "$d"/res/values/values.xml 2>/dev/null || true
  if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then aapt2 compile --dir "$d/res" -o $T/res/flat/$(basename "$d").zip; fi
  [ -s "$d/R.txt" ] && pkgs+=($(sed -nE 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml"))
done
aapt2 compile --dir src/main/res -o $T/res/app.zip
aapt2 link -I /usr/share/android-framework-res/framework-res.apk --manifest src/main/AndroidManifest.xml \
  --auto-add-overlay $(printf -- "-R %s " $T/res/flat/*.zip $T/res/app.zip) -o $T/app.apk --java $T/gen --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
javac -nowarn -d $T/classes $(find $T/gen -name R.java)
