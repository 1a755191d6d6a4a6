-- Database access_control: the users, groups and capabilities that the store-admin check reads
-- (acluser -> group_user -> group_capability -> aclcapability, capability 'Admin'). The column
-- name capabilty_id is spelled as the code's SQL spells it. acluser.password is read only by the
-- sign-in stand-in (stubs/, pac1.Bean.acl.main) that issues REST tokens.
create table if not exists acluser (user_id int primary key, user_name text not null unique, password text);
create table if not exists group_user (group_id int not null, user_id int not null);
create table if not exists group_capability (group_id int not null, capabilty_id int not null);
create table if not exists aclcapability (capability_id int primary key, capability_name text not null);
