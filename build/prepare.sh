#!/usr/bin/env bash
# Build step run by maven-antrun-plugin (see pom.xml and ../shared/BUILD.md):
#   main: unzips the main AARs' classes into target/classes, filters their res/ for Debian's aapt (aapt1),
#         then links src/main/res with them into target/resources.ap_ and writes the library R classes.
#   test: unzips the test AARs into target/test-classes and makes the setting that points the app's host
#         names at the stand-in server on this machine (hosts file + the server's keystore, also the trust store).
set -euo pipefail
mode=$1
t=target
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # $1: folder of .aar files, $2: classes folder
  local aar name d jar
  for aar in "$1"/*.aar; do
    name=$(basename "$aar" .aar)
    d=$t/aar/$name
    rm -rf "$d" && mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] || continue
      unzip -q -o "$jar" -x 'META-INF/MANIFEST.MF' -d "$2" || [ $? -eq 11 ] # 11: nothing to exclude
    done
  done
}

if [ "$mode" = main ]; then
  mkdir -p $t/classes $t/manifest $t/generated-sources/aapt
  stamp=$t/aar/.main-stamp
  if [ ! -f $stamp ] || [ pom.xml -nt $stamp ]; then
    unpack $t/aars/main $t/classes
    touch $stamp
  fi
  cp src/main/AndroidManifest.xml $t/manifest/AndroidManifest.xml
  rm -rf $t/aar-res && mkdir -p $t/aar-res
  args=(-S src/main/res) packages=()
  for aar in $t/aars/main/*.aar; do
    name=$(basename "$aar" .aar)
    d=$t/aar/$name
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
    cp -r "$d/res" "$t/aar-res/$name"
    for f in "$t/aar-res/$name"/values*/*.xml; do
      [ -f "$f" ] || continue
      # aapt1 rejects the <id/> shorthand and doesn't know android:lStar (API 31).
      sed -i -e 's#<id name="\([^"]*\)"\s*/>#<item name="\1" type="id"/>#g' \
             -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' \
             -e '/<item name="android:lStar">.*<\/item>/d' "$f"
    done
    args+=(-S "$t/aar-res/$name")
    [ -d "$d/assets" ] && args+=(-A "$d/assets")
    if [ -s "$d/R.txt" ]; then
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
  done
  extra=$(IFS=:; echo "${packages[*]:1}")
  aapt package -f -m --auto-add-overlay --non-constant-id --no-version-vectors --min-sdk-version 24 \
    --target-sdk-version 34 -M $t/manifest/AndroidManifest.xml -I $framework "${args[@]}" \
    -J $t/generated-sources/aapt --custom-package "${packages[0]}" --extra-packages "$extra" -F $t/resources.ap_
  # The committed androidx/viewpager/R.java is the one androidx.viewpager.R.
  rm -rf $t/generated-sources/aapt/androidx/viewpager
else
  mkdir -p $t/test-classes $t/stand-in
  stamp=$t/aar/.test-stamp
  if [ ! -f $stamp ] || [ pom.xml -nt $stamp ]; then
    unpack $t/aars/test $t/test-classes
    touch $stamp
  fi
  hosts=(api.messenger.example api.chatservice.example api.chat-service.example api.chat.example chat.example localhost)
  # A linked git worktree gets a loopback address of its own, so test runs of several worktrees don't share port 443.
  ip=${3:-}
  if [ -z "$ip" ]; then
    case "$(git rev-parse --git-dir 2>/dev/null)" in
      */worktrees/*) ip=127.0.0.$(( $(git rev-parse --git-dir | cksum | cut -d' ' -f1) % 200 + 10 )) ;;
      *) ip=127.0.0.1 ;;
    esac
  fi
  printf "$ip %s\n" "${hosts[@]}" > $t/stand-in/hosts
  if [ ! -f $t/stand-in/stand-in.p12 ]; then
    san=$(printf 'dns:%s,' "${hosts[@]}")ip:127.0.0.1
    keytool -genkeypair -alias stand-in -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stand-in \
      -ext "SAN=$san" -storetype PKCS12 -keystore $t/stand-in/stand-in.p12 -storepass "$2" -keypass "$2" >/dev/null
  fi
fi
