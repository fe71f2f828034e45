#!/usr/bin/env bash
# Run by pom.xml before compiling: puts the classes of deps.txt's libraries in target/classes (tests'
# in target/test-classes), makes their R classes and the resource table with aapt, compiles stubs/,
# and makes the stand-in site's certificate and the JVM's hosts and trust files.
set -euo pipefail
cd "$(dirname "$0")"
t=$PWD/target
if [ ! "$t/deps.done" -nt deps.txt ]; then
  rm -rf "$t/deps" "$t/aar"; mkdir -p "$t/deps" "$t/aar"
  { echo '<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>deps</artifactId><version>1</version><dependencies>'
    grep -v '^#' deps.txt | while read -r scope group version artifacts; do
      for a in $artifacts; do
        type=jar; [ "${a%(aar)}" != "$a" ] && type=aar
        echo "<dependency><groupId>$group</groupId><artifactId>${a%(aar)}</artifactId><version>$version</version><type>$type</type><scope>${scope/main/compile}</scope><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
      done
    done
    echo '</dependencies></project>'; } > "$t/deps/pom.xml"
  mvn -q -B -f "$t/deps/pom.xml" dependency:copy-dependencies -Dmdep.useSubDirectoryPerScope=true -DoutputDirectory="$t/deps"
  for scope in compile test; do
    out=$t/classes; [ $scope = test ] && out=$t/test-classes
    mkdir -p "$out"
    for f in "$t/deps/$scope"/*; do
      jars=$f
      if [ "${f%.aar}" != "$f" ]; then
        d=$t/aar/$(basename "$f" .aar); unzip -qo "$f" -d "$d"; jars=$(ls "$d"/classes.jar "$d"/libs/*.jar 2>/dev/null || true)
      fi
      for j in $jars; do unzip -qo "$j" -d "$out"; done
    done
    rm -rf "$out/module-info.class" "$out/META-INF/versions"
  done
  # aapt v1 reads neither aapt2's <id name="x"/> nor attributes newer than its framework.
  find "$t/aar" -path '*/res/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/; /android:lStar/d' {} +
  touch "$t/deps.done"
fi
res=() pkgs=()
for d in "$t"/aar/*; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
rm -rf "$t/gen"; mkdir -p "$t/gen"
# API 31's dataExtractionRules is unknown to the API 29 framework that aapt has; Robolectric reads the real manifest.
sed '/dataExtractionRules/d' src/main/AndroidManifest.xml > "$t/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$t/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$t/gen" -F "$t/resources.ap_"
rm "$t/gen/com/example/R.java"
javac -nowarn -d "$t/classes" $(find "$t/gen" -name R.java)
mkdir -p "$t/test-classes/com/android/tools"
javac -nowarn -d "$t/test-classes" stubs/*.java
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_merged_assets=%s\nandroid_custom_package=com.example\n' \
  "$PWD/src/main/AndroidManifest.xml" "$t/resources.ap_" "$t/assets" > "$t/test-classes/com/android/tools/test_config.properties"
printf '127.0.0.1 tracks.example localhost\n' > "$t/hosts"
if [ ! -f "$t/trust.p12" ]; then
  keytool -genkeypair -keystore "$t/site.p12" -storepass changeit -alias site -keyalg RSA -validity 3650 \
    -dname CN=tracks.example -ext SAN=dns:tracks.example,dns:localhost
  keytool -exportcert -keystore "$t/site.p12" -storepass changeit -alias site -file "$t/site.cer"
  keytool -importcert -noprompt -keystore "$t/trust.p12" -storetype PKCS12 -storepass changeit -alias site -file "$t/site.cer"
fi
