#!/usr/bin/env bash
# The SFTP host of the sync tests (NVSyncUtility, FTPSyncronization): Debian's openssh-server on a
# loopback port, with a password user, a host key and config of its own under DIR, and that key
# added to ~/.ssh/known_hosts (the programs check it strictly).
#   sftp-host.sh start DIR PORT USER PASSWORD   exit 0 once sshd answers, 77 where it can't run here
#   sftp-host.sh stop DIR PORT
set -u
cmd=$1 dir=$2 port=$3
case $cmd in
start)
  user=$4 pass=$5
  # a password login needs root (a user of its own, sshd reading the shadow file)
  [ "$(id -u)" = 0 ] && [ -x /usr/sbin/sshd ] || exit 77
  id "$user" >/dev/null 2>&1 || useradd -m -s /bin/bash "$user" || exit 77
  echo "$user:$pass" | chpasswd || exit 77
  mkdir -p "$dir" /run/sshd
  [ -f "$dir/host_key" ] || ssh-keygen -q -t ed25519 -N '' -f "$dir/host_key" || exit 77
  cat > "$dir/sshd_config" <<CONF
ListenAddress 127.0.0.1
Port $port
HostKey $dir/host_key
PidFile $dir/sshd.pid
PasswordAuthentication yes
KbdInteractiveAuthentication no
PubkeyAuthentication no
UsePAM no
AllowUsers $user
Subsystem sftp internal-sftp
CONF
  /usr/sbin/sshd -f "$dir/sshd_config" -E "$dir/sshd.log" || exit 77
  for i in $(seq 50); do
    ssh-keyscan -p "$port" 127.0.0.1 2>/dev/null > "$dir/known"
    [ -s "$dir/known" ] && break
    sleep 0.2
  done
  [ -s "$dir/known" ] || exit 77
  mkdir -p ~/.ssh && cat "$dir/known" >> ~/.ssh/known_hosts
  ;;
stop)
  [ -f "$dir/sshd.pid" ] && kill "$(cat "$dir/sshd.pid")"
  [ -f ~/.ssh/known_hosts ] && sed -i "/^\[127\.0\.0\.1\]:$port /d" ~/.ssh/known_hosts
  ;;
esac
exit 0
