#!/usr/bin/env bash
# Starts (default) or stops ("stop") the project's private MariaDB server:
# data in target/mariadb, 127.0.0.1 port 13306, user root with password "merlin",
# the defaults of com.mysql.merlin.server.Settings. Starting an instance that runs does nothing.
set -eu
cd "$(dirname "$0")/.."
dir="$PWD/target/mariadb"
sock="$dir/mysqld.sock"
port=13306
client() { mariadb --no-defaults -uroot -pmerlin -h127.0.0.1 -P$port "$@"; }

if [ "${1:-start}" = stop ]; then
  if [ -f "$dir/mysqld.pid" ]; then
    kill "$(cat "$dir/mysqld.pid")" 2>/dev/null || true
    for i in $(seq 60); do [ -f "$dir/mysqld.pid" ] || break; sleep 0.5; done
  fi
  exit 0
fi

if client -e 'select 1' >/dev/null 2>&1; then exit 0; fi
mkdir -p "$dir"
fresh=no
if [ ! -d "$dir/data/mysql" ]; then
  mariadb-install-db --no-defaults --user=root --datadir="$dir/data" \
    --auth-root-authentication-method=normal >"$dir/install.log" 2>&1
  fresh=yes
fi
mariadbd --no-defaults --user=root --datadir="$dir/data" --bind-address=127.0.0.1 --port=$port \
  --socket="$sock" --pid-file="$dir/mysqld.pid" --log-error="$dir/error.log" \
  --innodb-buffer-pool-size=256M --max-connections=500 >>"$dir/error.log" 2>&1 < /dev/null &
for i in $(seq 120); do
  [ -S "$sock" ] && mariadb --no-defaults -uroot -S "$sock" -e 'select 1' >/dev/null 2>&1 && break
  client -e 'select 1' >/dev/null 2>&1 && break
  sleep 0.5
done
if [ $fresh = yes ]; then
  mariadb --no-defaults -uroot -S "$sock" <<'SQL'
ALTER USER 'root'@'localhost' IDENTIFIED BY 'merlin';
CREATE USER IF NOT EXISTS 'root'@'127.0.0.1' IDENTIFIED BY 'merlin';
GRANT ALL PRIVILEGES ON *.* TO 'root'@'127.0.0.1' WITH GRANT OPTION;
FLUSH PRIVILEGES;
SQL
fi
client -e 'select version()' >/dev/null
